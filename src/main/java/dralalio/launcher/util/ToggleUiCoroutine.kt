/*
 * Runs as a suspend block on a coroutine scope: it spins and shrinks the listener's view, hides
 * it, saves a screenshot of the activity's root layout, reports the result, then restores the
 * view. Each animation is awaited, so the steps run strictly in order.
 */
package dralalio.launcher.util

import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.Toast
import app.weather.ActionFallback
import app.weather.awaitEndAction
import dralalio.launcher.util.ScreenshotSaver.LaunchJobOnClickListener
import kotlinx.coroutines.CoroutineScope

/**
 * Turns the screenshot button away, saves a screenshot of the home screen,
 * reports the result and brings the button back.
 */
internal class ToggleUiCoroutine(private val listener: LaunchJobOnClickListener) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The view is held through a reference whose get() may return null; in that case !!
        // throws.
        val view = listener.viewRef.get()!!
        with(view) {
            // Resetting alpha and rotation makes every run start from the same pose.
            this.alpha = 1.0f
            this.rotation = 0.0f
        }
        ActivityLaunchUtil.animatorFor(view, 1000)
            .rotation(180f)
            .scaleX(0.8f)
            .scaleY(0.8f)
            .awaitEndAction()

        // The view is hidden while the root layout is captured.
        view.visibility = View.GONE

        if (listener.screenshotSaver.createAndSaveScreenshot(listener.activity.rootLayout)) {
            // The toast shows a fixed label for MediaStore saves, otherwise the absolute path of
            // picturesDir.
            val filePath = if (FeatureFlags.useMediaStore) "Pictures folder" else listener.screenshotSaver.picturesDir.absolutePath
            Toast.makeText(listener.activity, "\uD83D\uDCBE to $filePath", Toast.LENGTH_SHORT).show()
        } else {
            ActionFallback.showFallback(listener.activity)
        }

        view.visibility = View.VISIBLE

        // Scale and rotation return to 1 and 0, undoing the first animation.
        view.animate()
            .alpha(1.0f)
            .setInterpolator(OvershootInterpolator())
            .setDuration(250)
            .scaleX(1f).scaleY(1f)
            .rotation(0f)
            .awaitEndAction()
    }
}
