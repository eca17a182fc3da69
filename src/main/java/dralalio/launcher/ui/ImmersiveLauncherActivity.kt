package dralalio.launcher.ui

import android.view.View

/**
 * An activity drawn behind the system bars with the flags its subclass gives; the status bar can
 * be hidden and the bars dimmed, and the scrims behind them follow.
 */
abstract class ImmersiveLauncherActivity : BaseActivity() {

    abstract val systemUiFlags: Int

    private var statusBarHidden = false
    private var lowProfile = false
    private var topView: View? = null
    private var bottomView: View? = null

    override fun onResume() {
        super.onResume()
        updateSystemUi()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The system may clear these flags, for instance when the user reveals hidden bars, so
        // they are set again whenever focus returns.
        if (hasFocus) updateSystemUi()
    }

    fun setStatusBarHidden(hidden: Boolean) {
        statusBarHidden = hidden
        updateSystemUi()
    }

    fun setLowProfile(lowProfile: Boolean) {
        this.lowProfile = lowProfile
        updateSystemUi()
    }

    fun setTopAndBottomViews(top: View, bottom: View) {
        topView = top
        bottomView = bottom
        updateSystemUi()
    }

    private fun updateSystemUi() {
        // Layout stable and fullscreen are always on: the content lies under the status bar and
        // does not jump when the bars hide.
        var flags = systemUiFlags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (statusBarHidden) flags = flags or View.SYSTEM_UI_FLAG_FULLSCREEN
        if (lowProfile) flags = flags or View.SYSTEM_UI_FLAG_LOW_PROFILE
        window.decorView.systemUiVisibility = flags
        // The top scrim hides with the status bar. The bottom scrim hides only when the subclass's
        // flags hide navigation.
        topView?.alpha = if (statusBarHidden) 0f else 1f
        bottomView?.alpha = if (flags and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0) 0f else 1f
    }
}
