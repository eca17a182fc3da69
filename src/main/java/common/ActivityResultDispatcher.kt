package common

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import java.lang.ref.WeakReference

/**
 * The launcher's link to its live activity: runs work that needs the activity as soon as there is one, and hands
 * the activity's results (activity results, permission results) to the listeners that wait for them.
 */
class ActivityResultDispatcher {

    interface Listener {
        fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean

        fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean
    }

    /**
     * Weak, so this dispatcher does not keep an activity alive.
     */
    private var activity = WeakReference<Activity>(null)
    private val waiting = ArrayList<(WeakReference<Activity>) -> Unit>()
    private val listeners = ArrayList<Listener>()

    fun attach(activity: Activity) {
        this.activity = WeakReference(activity)
        // Copied and cleared before running, so blocks that add to waiting cannot break the
        // iteration.
        val pending = waiting.toList()
        waiting.clear()
        pending.forEach { it(this.activity) }
    }

    fun detach(activity: Activity) {
        // Only the attached activity clears it: a late detach of an older activity leaves a newer
        // one in place.
        if (this.activity.get() === activity) this.activity = WeakReference(null)
    }

    /** Runs [block] with the activity now, or once an activity is attached. */
    fun withActivity(block: (WeakReference<Activity>) -> Unit) {
        // The activity may be gone right after this check, so a block must check get() itself.
        if (activity.get() != null) block(activity) else waiting.add(block)
    }

    fun addListener(listener: Listener) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /** Returns true when a listener handled the result. */
    fun dispatchActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        listeners.toList().any { it.onActivityResult(activity, requestCode, resultCode, data) }

    // Every listener hears a permission's result: more than one may wait for the same permission.
    fun dispatchPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        var handled = false
        permissions.forEachIndexed { i, permission ->
            val granted = grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED
            // map calls every listener before the check, unlike any.
            if (true in listeners.toList().map { it.onRequestPermissionsResult(activity, requestCode, permission, granted) }) handled = true
        }
        return handled
    }
}
