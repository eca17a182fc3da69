package app.weather

import android.content.Context
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.os.Process
import android.os.UserHandle
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.core.ShutdownListener
import kotlinx.coroutines.launch

/**
 * Watches the apps the launcher works with (Sesame, KLWP, Tasker, Automate, MacroDroid): each [Listener] is told
 * when its package becomes usable (installed and enabled for the current user) and when it stops being.
 */
class EdgeManager(private val core: LauncherCore) : LauncherApps.Callback(), ShutdownListener {

    /** Follows one package; [isEnabled] is its last known state. */
    open class Listener(val packageName: String) {
        var isEnabled = false
            private set

        open fun onEnabled() {}

        open fun onDisabled() {}

        internal fun update(enabled: Boolean) {
            // A repeated state is ignored, so onEnabled and onDisabled fire only on a change.
            if (enabled == isEnabled) return
            isEnabled = enabled
            if (enabled) onEnabled() else onDisabled()
        }
    }

    private val context: Context = core.appContext
    private val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
    private val listeners = ArrayList<Listener>()

    init {
        // Registered first, so that shutdown can unregister the callback that is registered next.
        core.addShutdownListener(this)
        launcherApps.registerCallback(this)
    }

    /** Adds [listener]; it is told soon after (once its owner is built) if its package is usable. */
    fun addListener(listener: Listener) {
        listeners.add(listener)
        // The state is read later on the core's scope, not in the caller's frame.
        core.launch { listener.update(isUsable(listener.packageName)) }
    }

    private fun isUsable(packageName: String): Boolean = try {
        // An installed but disabled package counts as unusable. A missing one throws and gives
        // false.
        context.packageManager.getApplicationInfo(packageName, 0).enabled
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private fun refresh(packageNames: Array<out String>, user: UserHandle?) {
        // Events of another user are ignored. A null user counts as the current one.
        if (user != null && user != Process.myUserHandle()) return
        // Iterates over a copy, so a listener that adds listeners while it is told does not break
        // the loop.
        for (listener in listeners.toList()) {
            if (listener.packageName in packageNames) listener.update(isUsable(listener.packageName))
        }
    }

    override fun onPackageAdded(packageName: String, user: UserHandle) = refresh(arrayOf(packageName), user)

    override fun onPackageChanged(packageName: String, user: UserHandle) = refresh(arrayOf(packageName), user)

    override fun onPackageRemoved(packageName: String, user: UserHandle) = refresh(arrayOf(packageName), user)

    /**
     * Available or unavailable, the state is read anew from the package manager.
     */
    override fun onPackagesAvailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) =
        refresh(packageNames, user)

    override fun onPackagesUnavailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) =
        refresh(packageNames, user)

    override fun shutdown() {
        launcherApps.unregisterCallback(this)
    }
}
