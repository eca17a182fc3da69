package app.weather

import android.app.Activity
import android.content.Intent
import android.location.Address
import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialog
import dralalio.launcher.dialog.ActionDialogPresenter
import dralalio.launcher.dialog.SelectionSheet
import dralalio.launcher.util.LauncherUtil
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnSuccessListener
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

class WeatherManager {

    private class LocationLoadingAction(private val weatherManager: WeatherManager, private val dialogRef: WeakReference<ActionDialogPresenter>,
                                        private val requestPermission: Boolean) : (ActionDialog.ActionDialogBuilder) -> Unit {

        override fun invoke(dialog: ActionDialog.ActionDialogBuilder) {
            dialog.setTitleRes(R.string.weather_location_automatic)
            dialog.setNeutralButton(R.layout.dialog_content_loading_location, LocationRequestClickHandler(this))
        }
    }

    private class FixedLocationDialogAction(private val weatherManager: WeatherManager,
                                            private val address: Address?,
                                            private val location: Coordinates, private val dialogRef: WeakReference<ActionDialogPresenter>) : (ActionDialog.ActionDialogBuilder) -> Unit {

        override fun invoke(dialog: ActionDialog.ActionDialogBuilder) {
            val addressText: String

            dialog.setTitleRes(R.string.weather_location_fixed)

            // Fall back to the coordinates when the address gives no text
            addressText = address?.let { AddressFormatter.formatAddress(it) }
                    ?: weatherManager.formatCoordinatesOf(location)

            dialog.setMessage(addressText)
            dialog.setPositiveButton(R.string.button_okay) { _, _ ->
                if (address != null) {
                    weatherManager.saveAddressLocationOf(address)
                } else {
                    weatherManager.saveLocationOf(location.latitude, location.longitude, null)
                }
            }
            dialog.setCancelButton { _, _ ->
                weatherManager.checkLocationAvailableOf(dialogRef)
            }
        }
    }

    private class LocationSettingsSuccessListener(private val continuation: Continuation<Nothing?>) :
            OnSuccessListener<LocationSettingsResponse> {

        override fun onSuccess(response: LocationSettingsResponse) {
            continuation.resume(null)
        }
    }

    class LocationActivityResultListener(private val dispatcher: ActivityResultDispatcher,
                                         private val continuation: CancellableContinuation<Boolean>) :
            ActivityResultDispatcher.Listener {

        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            // Only the location request's result counts as handled
            val handled = requestCode == 5403

            dispatcher.removeListener(this)
            continuation.resume(handled)
            return handled
        }

        override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean {
            return false
        }
    }

    private class AreGooglePlayServicesAvailableCoroutine(private val chooser: OpenLocationChooserCoroutine) :
            suspend (CoroutineScope) -> Boolean {

        override suspend fun invoke(scope: CoroutineScope): Boolean {
            return LauncherUtil.areGooglePlayServicesAvailable(chooser.weatherManager.context)
        }
    }

    private class LocationChoiceDialogAction(private val chooser: OpenLocationChooserCoroutine,
                                             private val allowAutomatic: Boolean) : (SelectionSheet<Boolean>.Builder) -> Unit {

        override fun invoke(sheet: SelectionSheet<Boolean>.Builder) {
            sheet.setTitle(R.string.dialog_weather_location_title)
            sheet.addMessage(R.string.weather_location_notice)

            if (allowAutomatic) {
                sheet.addRadioButton(true, R.string.weather_location_automatic)
            }
            sheet.addRadioButton(false, R.string.weather_location_fixed)

            // Preselect the current mode only once a location was saved
            if (chooser.weatherManager.savedLocation != null) {
                sheet.updateSelection(chooser.weatherManager.isDynamicLocation)
            }

            sheet.onSingleSelectionComplete(singleSelection = true) { dynamic: Boolean ->
                if (dynamic) {
                    chooser.weatherManager.chooseDynamicLocation(chooser.dialogRef, true)
                } else {
                    chooser.weatherManager.chooseFixedLocation(chooser.dialogRef)
                }
            }
        }
    }
}
