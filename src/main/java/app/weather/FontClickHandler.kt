/*
 * Runs when an action dialog view is clicked: after 600 ms on the presenter's coroutine scope, it
 * tints a Lottie animation with a theme color and plays it. invoke returns before any of this
 * happens.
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

internal object FontClickHandler : (ActionDialogPresenter, View) -> Unit {
    private fun ActionDialogPresenter.launchFontAnimation(rootView: View) {
        scope.launch {
            delay(600)

            val animationView = rootView.findViewById<LottieAnimationView>(R.id.animation_view)

            val configColor = ThemeUtils.resolveAttributeColor(context, R.attr.onBackgroundColor)
            val lottieNeonColor = SimpleColorFilter(configColor)

            // Tint every layer of the animation with the theme color
            animationView.addValueCallback(
                KeyPath("**"),
                LottieProperty.COLOR_FILTER
            ) {
                // The same filter instance is returned for every layer the key path matches.
                lottieNeonColor
            }

            // Loaded after the callback is added; Lottie keeps callbacks registered before a
            // composition exists and applies them once it loads.
            animationView.setAnimation(R.raw.new_font_animation)

            animationView.playAnimation()
        }
    }

    override fun invoke(dialog: ActionDialogPresenter, view: View) {
        dialog.launchFontAnimation(view)
    }
}
