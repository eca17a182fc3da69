package dralalio.launcher.ui

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import dralalio.launcher.core.LauncherApplication
import java.lang.ref.WeakReference

/**
 * Hands an activity of the launcher to the graph before it is created: the graph is built, and the activity is the
 * live activity until it is destroyed, when the one it covered (the home screen) is the live one again.
 */
object ActivityInjector {

    /**
     * Call this before the activity's onCreate, so the graph already points at it when its views
     * are built.
     */
    fun inject(activity: BaseActivity) {
        val core = LauncherApplication.from(activity)
        var covered: WeakReference<Activity>? = null
        // The activity that was live before this one is read before attach replaces it. It is held
        // weakly so that this observer never keeps it alive.
        core.uiController.withActivity { covered = it }
        core.uiController.attach(activity)
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                val previous = covered?.get()
                // The covered activity becomes live again only if it still exists and is not this
                // one; otherwise the controller lets go of this activity.
                if (previous != null && previous !== activity && !previous.isDestroyed) {
                    core.uiController.attach(previous)
                } else {
                    core.uiController.detach(activity)
                }
            }
        })
    }
}
