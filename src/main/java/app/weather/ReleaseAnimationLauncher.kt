/*
 * Starts a coroutine on the presenter's scope. After 600 ms it finds the container's animation
 * view and tints every layer with the theme's on-background color. It then loads and plays the
 * release animation.
 */
package app.weather

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialogPresenter
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal object ReleaseAnimationLauncher : (ActionDialogPresenter, View) -> Unit {
    override fun invoke(presenter: ActionDialogPresenter, containerView: View) {
        presenter.scope.launch {
            // The delay suspends only inside this coroutine, so invoke returns at once.
            delay(600)
            val animationView = containerView.findViewById<LottieAnimationView>(R.id.animation_view)

            // The color comes from the presenter's context, so it follows that context's theme.
            val onBackgroundColor = ThemeUtils.resolveAttributeColor(presenter.context, R.attr.onBackgroundColor)
            val filter = SimpleColorFilter(onBackgroundColor)

            // Tint every layer of the animation with the theme color
            animationView.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) { filter }

            animationView.setAnimation(R.raw.release_animation)
            animationView.playAnimation()
        }
    }
}
