package app.weather

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialogPresenter
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.ZTybOo7EGjL0RWw
import com.airbnb.lottie.u4R147G7obQKZkd
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal object FontClickHandler : (ActionDialogPresenter, View) -> Unit {
    private fun ActionDialogPresenter.launchFontAnimation(rootView: View) {
        scope.launch {
            delay(600)

            val animationView = rootView.findViewById<LottieAnimationView>(R.id.animation_view)

            val configColor = ThemeUtils.resolveAttributeColor(context, R.attr.onBackgroundColor)
            val lottieNeonColor = u4R147G7obQKZkd(configColor)

            // Tint every layer of the animation with the theme color
            animationView.AkN76O425tg(
                KeyPath("**"),
                ZTybOo7EGjL0RWw.tS46N5fRqo12oD4eGCcD3gM7Mte7n
            ) {
                lottieNeonColor
            }

            animationView.setAnimation(R.raw.new_font_animation)

            animationView.VgXcy4YCnNLd()
        }
    }

    override fun invoke(p1: ActionDialogPresenter, p2: View) {
        p1.launchFontAnimation(p2)
    }
}
