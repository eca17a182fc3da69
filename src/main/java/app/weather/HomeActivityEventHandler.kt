package app.weather

import android.os.Handler
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity
import kotlinx.coroutines.launch

class HomeActivityEventHandler(
    private val activity: HomeActivity,
    private val launcher: LauncherContext
) {
    private val homeState: ListenerRegistry = launcher.tickListeners
    private var resumedAt: Long = 0
    private var lastHomeEventTime: Long = 0
    private var paused: Boolean = false
    private var pausedAt: Long = 0

    fun onCreate() {
        launcher.screens.attachView(activity.rootView)
    }

    fun onDestroy() {
        launcher.screens.detachView(activity.rootView)
    }

    fun onStop() {
        resumedAt = System.currentTimeMillis()
        if (!paused) return
        paused = false
        homeState.notifyStop()
    }

    fun onStart() {
        val now = System.currentTimeMillis()
        pausedAt = now
        if (paused) return
        paused = true
        // Only reset the home screen when more than 3 seconds have passed since the last resume
        val longTime10 = now > resumedAt + 3000L
        if (longTime10) {
            val screen = launcher.screens.currentState
            val isScreenHome = screen == ScreenConfig.HOME
            val isSearched = screen == ScreenConfig.ALL || screen == ScreenConfig.SEARCH
            if (isScreenHome || isSearched) {
                showSearch(true)
                if (!isScreenHome) {
                    launcher.launch {
                        launcher.homeEvents.dispatch(ActionEvent.SCROLL_TO_TOP)
                    }
                    Handler().post { activity.touchController.reset() }
                }
            }
        } else {
            launcher.screens.showBanner()
        }
        homeState.notifyTick(now)
    }

    fun onHomePressed(intent: HomeActivity, appsHidden: Boolean) {
        val time = System.currentTimeMillis()
        if (time <= lastHomeEventTime + 300) return
        lastHomeEventTime = time

        if (appsHidden && time > pausedAt + 300) {
            val isScreenHome = launcher.screens.currentState == ScreenConfig.HOME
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
        launcher.screens.showBanner()
    }

    fun onMenuPressed() {
        launcher.widgetHost.showBottomSheet()
    }

    fun showSearch(result: Boolean = false): Boolean {
        return if (launcher.scrollbar.isDisabled()) false
        else if (launcher.screens.isSearchDisabled && !result) true
        else if (result) {
            launcher.screens.showBanner()
            true
        } else false.also {
            if (launcher.screens.isBannerShown) return true
        }
    }

    val isSearchVisible: Boolean
        get() = showSearch()

    companion object {
    }
}
