package app.weather

import android.location.Geocoder
import android.text.InputType
import android.view.inputmethod.EditorInfo
import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialog
import dralalio.launcher.dialog.ActionDialogPresenter
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.material.textfield.TextInputEditText
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class WeatherManager {

    inner class FixedLocationDialog(
        private val presenterRef: WeakReference<ActionDialogPresenter>,
    ) : (ActionDialog.ActionDialogBuilder) -> Unit {
        override fun invoke(builder: ActionDialog.ActionDialogBuilder) {
            builder.setTitleRes(R.string.weather_location_fixed)

            builder.setCancelButton { _, _ -> checkLocationAvailableOf(presenterRef) }

            builder.setNeutralButton(R.layout.dialog_content_text_input) { presenter, contentView ->
                val editText = contentView.findViewById<TextInputEditText>(R.id.edit_text)
                editText.inputType = InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
                presenter.focusAndShowKeyboard(editText)

                editText.onEditorActionId(EditorInfo.IME_ACTION_GO) {
                    val query = editText.text?.toString().orEmpty()
                    val coords = parseCoordinatesOf(query)
                    presenter.scope.launch {
                        if (coords != null) {
                            // Precise coordinates
                            val location = withContext(Dispatchers.IO, AddressLookupCoroutine(this))
                            applyLocation(presenterRef, location, coords)
                            return@launch
                        }

                        val results = withContext(Dispatchers.IO, GeocodeListCoroutine(this))
                        val errorRes = when {
                            query.isEmpty() -> R.string.dialog_weather_location_no_results
                            results == null -> {
                                when {
                                    !Geocoder.isPresent() -> R.string.error_unknown
                                    else -> R.string.error_no_network
                                }
                            }
                            results.isEmpty() -> R.string.dialog_weather_location_no_results
                            else -> null
                        }

                        editText.error = errorRes?.let { presenter.context.getText(it) }
                        if (!results.isNullOrEmpty()) {
                            val location = results.first()
                            val coordinates = Coordinates(location.latitude.toFloat(), location.longitude.toFloat())
                            applyLocation(presenterRef, location, coordinates)
                        }
                    }
                }
            }
        }
    }

    object NoNetworkDialog : (ActionDialog.ActionDialogBuilder) -> Unit {
        override fun invoke(builder: ActionDialog.ActionDialogBuilder) {
            builder.setTitleRes(R.string.dialog_weather_location_title)
            builder.setMessageRes(R.string.error_no_network)
            builder.setButtonsRes(R.string.button_okay)
        }
    }

    class TaskFailureListener(
        private val continuation: Continuation<*>,
    ) : OnFailureListener {
        override fun onFailure(e: Exception) {
            continuation.resumeWithException(e)
        }
    }

}
