/*
 * Maps the home activity's lifecycle and key events onto launcher screens and tick listeners. A
 * started flag keeps notifyTick and notifyStop paired, so a repeated onStart only refreshes
 * startedAt. The start and stop timestamps decide how onStart resets the screen and whether a home
 * press counts. showSearch(true) shows home, while showSearch(false), used by isSearchVisible,
 * only reports a state.
 */
package app.weather

import android.os.Handler
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity
import kotlinx.coroutines.launch

class HomeActivityEventHandler(
    private val activity: HomeActivity,
    private val launcher: LauncherContext
) {
    private val tickListeners: ListenerRegistry = launcher.tickListeners
    private var stoppedAt: Long = 0
    private var lastHomeEventTime: Long = 0
    private var started: Boolean = false
    private var startedAt: Long = 0

    fun onCreate() {
        launcher.screens.attachView(activity.rootView)
    }

    fun onDestroy() {
        launcher.screens.detachView(activity.rootView)
    }

    fun onStop() {
        stoppedAt = System.currentTimeMillis()
        if (!started) return
        started = false
        tickListeners.notifyStop()
    }

    fun onStart() {
        val now = System.currentTimeMillis()
        startedAt = now
        if (started) return
        // stoppedAt starts at 0, so the first start passes the 3000 ms test below. A stop at 10000
        // and a start at 12000 fails it (12000 is not above 13000) and goes straight to showHome.
        started = true
        // Only reset the home screen when more than 3 seconds have passed since the last stop
        if (now > stoppedAt + 3000L) {
            val screen = launcher.screens.currentState
            val isScreenHome = screen == ScreenConfig.HOME
            val isSearched = screen == ScreenConfig.ALL || screen == ScreenConfig.SEARCH
            if (isScreenHome || isSearched) {
                showSearch(true)
                // For the ALL or SEARCH screens, it also scrolls back to the top and resets touch
                // handling.
                if (!isScreenHome) {
                    launcher.launch {
                        launcher.homeEvents.dispatch(ActionEvent.SCROLL_TO_TOP)
                    }
                    // Posted to the calling thread's looper, so the reset runs after the current
                    // message is handled.
                    Handler().post { activity.touchController.reset() }
                }
            }
        } else {
            launcher.screens.showHome()
        }
        tickListeners.notifyTick(now)
    }

    fun onHomePressed(homeActivity: HomeActivity, wasInFront: Boolean) {
        val time = System.currentTimeMillis()
        // Presses within 300 ms of the last accepted one are dropped without moving
        // lastHomeEventTime. For example, a press accepted at 5000 makes 5250 ignored and 5301
        // accepted.
        if (time <= lastHomeEventTime + 300) return
        lastHomeEventTime = time

        if (wasInFront && time > startedAt + 300) {
            val isScreenHome = launcher.screens.currentState == ScreenConfig.HOME
            // Runs only when the activity was already in front more than 300 ms after onStart.
            // Search opens only on the home screen with HOME_SEARCH on, no dialog and no lock;
            // otherwise home is shown.
            if (!isScreenHome
                || !launcher.prefs.getBoolean("dralalio.launcher.key.HOME_SEARCH", false)
                || launcher.dialogManager.getCurrentDialog() != null
                || launcher.screens.isHomeLocked) {
                showSearch(true)
            } else {
                launcher.screens.launchSearch()
            }
        }
    }

    fun onSearchRequested() {
        activity.inputMethodManager.hideSoftInputFromWindow(activity.rootView.windowToken, 0)
    }

    fun onBackPressed() {
        launcher.widgetHost.onCancel()
        launcher.screens.showHome()
    }

    fun onMenuPressed() {
        launcher.widgetHost.showBottomSheet()
    }

    /**
     * Checks in order: a disabled scrollbar returns false, disabled search without result returns
     * true, result true shows home and returns true, and otherwise the result is isHomeShown.
     */
    fun showSearch(result: Boolean = false): Boolean {
        return if (launcher.scrollbar.isDisabled()) false
        else if (launcher.screens.isSearchDisabled && !result) true
        else if (result) {
            launcher.screens.showHome()
            true
        } else false.also {
            if (launcher.screens.isHomeShown) return true
        }
    }

    val isSearchVisible: Boolean
        get() = showSearch()
}
