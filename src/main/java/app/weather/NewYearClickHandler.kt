/*
 * Click handler for an action dialog that waits 600 ms on the presenter's coroutine scope, then
 * loads the new-year Lottie animation into the clicked view's animation_view and plays it. invoke
 * returns right after launching.
 */
package app.weather

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialogPresenter
import com.airbnb.lottie.LottieAnimationView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal object NewYearClickHandler : (ActionDialogPresenter, View) -> Unit {
    private fun ActionDialogPresenter.launchAnimation(rootView: View) {
        scope.launch {
            delay(600)

            val animationView = rootView.findViewById<LottieAnimationView>(R.id.animation_view)
            animationView.setAnimation(R.raw.new_year_animation)

            animationView.playAnimation()
        }
    }

    override fun invoke(dialog: ActionDialogPresenter, view: View) {
        dialog.launchAnimation(view)
    }
}
