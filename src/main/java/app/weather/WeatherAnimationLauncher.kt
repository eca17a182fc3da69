/*
 * Starts a coroutine on the presenter's scope. After 600 ms it loads the weather animation into
 * the view's animation view and plays it, with no color tint.
 */
package app.weather

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialogPresenter
import com.airbnb.lottie.LottieAnimationView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal object WeatherAnimationLauncher : (ActionDialogPresenter, View) -> Unit {
    override fun invoke(presenter: ActionDialogPresenter, view: View) {
        presenter.scope.launch {
            // The delay suspends only inside the coroutine, so invoke returns at once.
            delay(600)
            val animationView = view.findViewById<LottieAnimationView>(R.id.animation_view)
            animationView.setAnimation(R.raw.weather_update_2)
            animationView.playAnimation()
        }
    }
}
