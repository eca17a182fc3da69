/*
 * Accessibility service used only to lock the screen through a global action. It stores itself in
 * the companion's instance from connection until unbind, so a null instance means lockScreen
 * cannot be reached.
 */
package dralalio.launcher.lock_screen

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.view.accessibility.AccessibilityEvent

class LockScreenService : AccessibilityService() {

    override fun onAccessibilityEvent(event: AccessibilityEvent?) { }

    override fun onInterrupt() { }

    fun lockScreen() =
        performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN)

    override fun onServiceConnected() {
        instance = this
    }

    override fun onUnbind(intent: Intent?): Boolean {
        instance = null
        // Returning false means onRebind is not called on a later bind.
        return false
    }

    companion object {
        var instance : LockScreenService? = null
            private set
    }
}
