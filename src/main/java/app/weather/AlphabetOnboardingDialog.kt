/*
 * Runs a one-shot onboarding animation over the launcher and then dismisses itself. The init block
 * pads a box by the window insets, puts scrim drawables on the side scrims when the wallpaper is
 * not dark, and starts a coroutine on scope. That coroutine fades the container in, plays the
 * right handle's animation and then the left one's, and then calls dismiss. onDestroy fades the
 * container out, detaches it from the activity's root view, and only then runs the base teardown.
 */
package app.weather

import android.view.View
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.dialog.BaseDialog
import dralalio.launcher.dialog.DialogConfig
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.ui.ScrimDrawables
import dralalio.launcher.util.ActivityLaunchUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AlphabetOnboardingDialog(
    dialogHost: DialogHost,
    config: DialogConfig,
) : BaseDialog<DialogConfig>(dialogHost, config), ViewTreeObserver.OnGlobalLayoutListener {

    val rootView = createContainer()

    override fun getLayoutResId(): Int = R.layout.dialog_alphabet_onboarding

    init {
        // Top padding sums the initial padding, the system top inset and the insets helper's
        // scrollPosition, so 16 + 24 + 10 gives 50. Bottom padding takes only the initial padding
        // and the system bottom inset.
        rootView.setWindowInsetsListener { _, insets, initialPadding, _ ->
            val paddingBox = rootView.findViewById<View>(R.id.system_window_box)
            val layoutInsetTop = appCore.insetsHelper.scrollPosition
            val topInset = initialPadding.top + insets.systemWindowInsetTop + layoutInsetTop
            val bottomInset = initialPadding.bottom + insets.systemWindowInsetBottom
            paddingBox.setPadding(
                paddingBox.paddingLeft,
                topInset,
                paddingBox.paddingRight,
                bottomInset
            )
        }

        val scrimViewLeft = rootView.findViewById<View>(R.id.scrim_view_left)
        val scrimViewRight = rootView.findViewById<View>(R.id.scrim_view_right)
        val isOnWallpaperDark = ThemeUtils.resolveAttributeBoolean(activity.uiController, R.attr.isOnWallpaperDark)
        // The scrims get a drawable only when the wallpaper is not dark. Otherwise they keep
        // whatever background the layout gives them.
        if (!isOnWallpaperDark) {
            val color = ContextCompat.getColor(context, R.color.scrim_intense)
            scrimViewLeft.background = ScrimDrawables.create(color, 8, 3)
            scrimViewRight.background = ScrimDrawables.create(color, 8, 5)
        }

        rootView.viewTreeObserver.addOnGlobalLayoutListener(NoOpLayoutListener)

        // The container starts fully transparent so that fadeIn in the coroutine is visible from
        // the first frame.
        rootView.alpha = 0f

        val handleLeft = rootView.findViewById<View>(R.id.handle_left)
        val handleRight = rootView.findViewById<View>(R.id.handle_right)
        // The handles stay hidden until their turn, because animateHandle only sets their scale to
        // zero once it runs.
        handleLeft.visibility = View.INVISIBLE
        handleRight.visibility = View.INVISIBLE
        // Each awaitEndAction suspends until its animation ends, so the fade, the 200 ms pause,
        // the right handle, the left handle and dismiss run strictly one after another.
        scope.launch {
            rootView.fadeIn().awaitEndAction()
            delay(200)
            handleRight.visibility = View.VISIBLE
            animateHandle(handleRight)
            handleLeft.visibility = View.VISIBLE
            animateHandle(handleLeft)
            dismiss()
        }
    }

    override fun onGlobalLayout() {
        // no op
    }

    override fun onShow() {
        // no op
    }

    // Pops the handle in from its top edge, then shrinks it away towards its bottom edge.
    private suspend fun animateHandle(handle: View) {
        handle.scaleY = 0f
        handle.scaleX = 0f
        handle.pivotX = handle.width / 2.0f
        handle.pivotY = 0f
        handle.animate()
            .scaleX(1f)
            .setInterpolator(ActivityLaunchUtil.overshootInterpolator())
            .setDuration(300)
            .scaleY(1f)
            .awaitEndAction()
        // The bottom pivot is read after the pop-in, when the handle has been laid out and has its
        // measured height.
        handle.pivotY = handle.height.toFloat()
        handle.animate()
            .scaleX(0f)
            .scaleY(0f)
            .setDuration(250)
            .setInterpolator(ActivityLaunchUtil.anticipateInterpolator())
            .awaitEndAction()
    }

    override fun onDestroy() {
        // Removing the view and calling super.onDestroy wait for the fade-out to end, so the view
        // stays attached while it fades.
        scope.launch {
            ActivityLaunchUtil.fadeOut(rootView).awaitEndAction()
            activity.rootView.removeView(rootView)
            super.onDestroy()
        }
    }

    private object NoOpLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
        }
    }
}
