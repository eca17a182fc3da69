package app.weather

import android.location.Location
import androidx.appcompat.app.AppCompatActivity
import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialog.ActionDialogBuilder
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

class WeatherManager {

    inner class RequestLocationDialog(
        private val reference: WeakReference<AppCompatActivity>
    ) : (ActionDialogBuilder) -> Unit {

        override fun invoke(dialog: ActionDialogBuilder) {
            dialog.setTitleRes(R.string.weather_location_fixed)
            dialog.setMessageRes(R.string.weather_location_fixed_message)
            dialog.setButtonsRes(R.string.button_okay) { _, _ ->
                checkPermissionOf(reference, false)
            }
            dialog.setPositiveButtonRes(R.string.weather_location_fixed_choose_manually) { _, _ ->
                showEnableLocationDialogOf(reference)
            }
        }
    }

    // Resolves the address of the location held by the shared reference.
    private inner class LocationAddressLookup(
        private val location: AtomicReference<Location?>
    ) : suspend (CoroutineScope) -> String? {

        override suspend fun invoke(scope: CoroutineScope): String? {
            return reverseGeocodeOf(location.get()!!.latitude, location.get()!!.longitude)
        }
    }
}
