package app.weather

import android.app.Activity
import android.location.Address
import android.location.Location
import android.view.View
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialogPresenter
import dralalio.launcher.util.ActivityLaunchUtil
import com.airbnb.lottie.LottieAnimationView
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WeatherManager {

   inner class LocationLoadingAction(
      private val activityRef: WeakReference<Activity>,
      private val useDynamicLocation: Boolean
   ) {
      private inner class LocationRequestClickHandler : (ActionDialogPresenter, View) -> Unit {

         override fun invoke(presenter: ActionDialogPresenter, view: View) {
            presenter.run {
               scope.launch {
                  delay(600)

                  val animationView: LottieAnimationView = view.findViewById(R.id.animation_view)
                  val headerTextView: TextView = view.findViewById(R.id.header_text_view)

                  var subtitleText: String? = null

                  animationView.setAnimation(R.raw.loading_animation)
                  animationView.playAnimation()
                  animationView.fadeIn().awaitEndAction()

                  // Shared with the address lookup running on the background dispatcher
                  val location = AtomicReference<Location?>()
                  location.set(checkPermissionOf(activityRef))
                  if (location.get() != null) {
                     setUseDynamicLocation(useDynamicLocation)

                     val address: Address? = withContext(
                        Dispatchers.IO,
                        LocationAddressLookup(this@LocationRequestClickHandler, location)
                     )

                     if (address != null) {
                        saveAddressLocationOf(address)
                     } else {
                        saveLocationInfo(location.get())
                     }

                     subtitleText = address?.let { getDisplayName(it) }
                        ?: formatCoordinatesOf(Coordinates(location.get()))
                  }

                  delay(600)

                  ActivityLaunchUtil.fadeOut(animationView).awaitEndAction()

                  animationView.visibility = View.GONE
                  animationView.cancelAnimation()

                  headerTextView.text = subtitleText ?: context.getText(R.string.error_unknown)
                  ActivityLaunchUtil.slideIn(headerTextView).awaitEndAction()

                  delay(2000)

                  dismiss()
               }
            }
         }
      }
   }
}
