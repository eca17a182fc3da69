package app.weather

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.edit

import common.ActivityResultDispatcher

import dralalio.launcher.R
import dralalio.launcher.backend.model.common.WeatherCondition
import dralalio.launcher.backend.model.common.celsiusToFahrenheit
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.ActionDialog
import dralalio.launcher.dialog.ActionDialog.ActionDialogBuilder
import dralalio.launcher.dialog.ActionDialogPresenter
import dralalio.launcher.dialog.SelectionSheet
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.util.ActivityLaunchUtil
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.LauncherUtil.isGooglePlayServicesAvailable
import dralalio.launcher.util.LocationHelper
import dralalio.launcher.util.SwitchCaseException

import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.textfield.TextInputEditText

import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs
import kotlin.math.roundToInt

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class WeatherManager(internal val core: LauncherContext) {

    internal val preferences: SharedPreferences
        get() = core.prefs

    internal val context: Context
        get() = core.appContext

    val isWeatherEnabled: Boolean
        get() = preferences.getBoolean(KEY_WEATHER_ENABLED, false)
                && core.auth.status.isWeatherAvailable()

    // -1 in either coordinate marks an unset location
    val savedLocation: Coordinates?
        get() {
            val preferences = core.prefs
            val latitude = preferences.getFloat(KEY_WEATHER_LOCATION_LAT, -1f)
            val longitude = preferences.getFloat(KEY_WEATHER_LOCATION_LONG, -1f)
            return if (latitude == -1f || longitude == -1f) null else Coordinates(latitude, longitude)
        }

    val locationTimestamp: Long
        get() = preferences.getLong(KEY_WEATHER_LOCATION_TIMESTAMP, 0L)

    var isDynamicLocation: Boolean
        get() = preferences.getBoolean(KEY_WEATHER_LOCATION_IS_DYNAMIC, false)
        set(value) {
            preferences.edit { putBoolean(KEY_WEATHER_LOCATION_IS_DYNAMIC, value) }
        }

    val language: String
        get() = storedLanguage ?: detectLanguage().also { storedLanguage = it }

    var storedLanguage: String?
        get() = preferences.getString(KEY_WEATHER_LANGUAGE, null)
        set(value) {
            preferences.edit { putString(KEY_WEATHER_LANGUAGE, value) }
        }

    fun clearLanguage() {
        preferences.edit { remove(KEY_WEATHER_LANGUAGE) }
    }

    fun useMetricUnits(): Boolean = preferences.getBoolean(KEY_USE_METRIC_UNITS, isNotInCountries())

    internal suspend fun requestCurrentLocation(
        activityRef: WeakReference<BaseActivity>,
        showResolution: Boolean = true
    ): Location? {
        val activity = activityRef.get() ?: return null
        val locationClient = LocationServices.getFusedLocationProviderClient(activity) ?: return null

        val settingsBuilder = LocationSettingsRequest.Builder()
        settingsBuilder.addLocationRequest(LocationHelper.createLocationRequest(false))

        // null when the location settings are satisfied
        val settingsException = suspendCoroutine<Exception?> { continuation ->
            val currentActivity = activityRef.get()
            if (currentActivity == null) {
                continuation.resume(NullPointerException())
            } else {
                LocationServices.getSettingsClient(currentActivity)
                    .checkLocationSettings(settingsBuilder.build())
                    .addOnSuccessListener(LocationSettingsSuccessListener(continuation))
                    .addOnFailureListener(currentActivity, TaskFailureListener(continuation))
            }
        }

        if (settingsException == null) {
            val currentLocation = LocationHelper.requestSingleUpdate(locationClient, LocationHelper.createLocationRequest(false))
            if (currentLocation != null) {
                return currentLocation
            }
            val lastLocation = LocationHelper.awaitLastLocation(locationClient)
            if (lastLocation != null) {
                return lastLocation
            }
        }

        if (settingsException !is ResolvableApiException || !showResolution) {
            return null
        }

        val resolved = suspendCancellableCoroutine<Boolean> { continuation ->
            val currentActivity = activityRef.get()
            if (currentActivity == null) {
                continuation.resume(false)
            } else {
                val uiController = core.uiController
                val resultListener = LocationActivityResultListener(uiController, continuation)
                uiController.addListener(resultListener)
                continuation.invokeOnCancellation(LocationChooserErrorHandler(uiController, resultListener))
                // 5403 is the request code of the location settings resolution
                settingsException.startResolutionForResult(currentActivity, 5403)
            }
        }
        if (!resolved) {
            return null
        }
        return requestCurrentLocation(activityRef, false)
    }

    internal suspend fun applyLocation(latitude: Double, longitude: Double) {
        val locationName = withContext(Dispatchers.IO) {
            reverseGeocode(latitude, longitude)?.toLocationName()
        }
        saveLocation(latitude, longitude, locationName)
    }

    fun openWeatherApp(anchor: View?): Boolean {
        val intent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(ComponentName("uk.co.openweather", "uk.co.openweather.MainActivity"))
        val context = context

        IntentHelper.prepareIntent(intent)
        intent.sourceBounds = anchor?.screenRect

        val options = ActivityLaunchUtil.getLaunchOptions(anchor) ?: ActivityLaunchUtil.getDefaultLaunchOptions(context)

        return try {
            context.startActivity(intent, options)
            true
        } catch (e: Exception) {
            false
        }
    }

    suspend fun updateLocation(location: Location) {
        applyLocation(location.latitude, location.longitude)
    }

    fun showUnitPicker() {
        val isMetric = useMetricUnits()
        core.dialogManager.show(SelectionSheet(core, UnitsDialogBuilder(this, isMetric)))
    }

    fun showLocationPrompt() {
        core.dialogManager.show(builder = LocationPromptDialog(this))
    }

    fun openSettings() {
        WeatherDialogs(this).show()
    }

    fun clearStaleLocationAction() {
        if (savedLocation != null) {
            if (!isDynamicLocation) {
                clearSavedLocation()
            }
        }
    }

    fun shouldRequestLocation(): Boolean {
        return isWeatherEnabled && !hasSavedLocation()
    }

    fun clearSavedLocation() {
        storeLocation(-1f, -1f, null)
    }

    fun getForecastItems(): List<CurrentPeriod> {
        val isMetric = useMetricUnits()
        val forecastItems = listOf(
            28f to WeatherCondition(800, "clear sky", "01d"),
            12f to WeatherCondition(501, "moderate rain", "10d"),
            12f to WeatherCondition(771, "squalls", "50d"),
            22f to WeatherCondition(800, "clear sky", "01n"),
            26f to WeatherCondition(802, "few clouds", "03d"),
            -2f to WeatherCondition(601, "snow", "13d"),
            17f to WeatherCondition(301, "drizzle", "09d"),
            10f to WeatherCondition(801, "few clouds", "02n"),
            32f to WeatherCondition(211, "thunderstorm", "11n"),
            18f to WeatherCondition(803, "overcast clouds", "04dn"),
            0f to WeatherCondition(611, "sleet", "13d"),
            3f to WeatherCondition(741, "fog", "50d"),
            16f to WeatherCondition(522, "heavy intensity shower rain", "09d")
        )
        return forecastItems.map { (celsius: Float, weather: WeatherCondition) ->
            var temperature = celsius
            if (!isMetric) {
                temperature = celsiusToFahrenheit(temperature)
            }
            CurrentPeriod(0L, formatTemperature(temperature), getIconResource(weather))
        }
    }

    internal fun hasSavedLocation(): Boolean {
        return savedLocation != null
    }

    internal fun checkLocationAvailable(activityRef: WeakReference<BaseActivity>) {
        if (!core.locationSettings.isLocationSupported()) {
            core.dialogManager.show(builder = LocationUnsupportedDialog)
            return
        }
        val activity: Activity? = activityRef.get()
        if (activity != null && !activity.isFinishing) {
            activityRef.get()?.launch(block = OpenLocationChooserContinuation(this, activityRef))
        }
    }

    internal fun openLocationChooser() {
        core.uiController.withActivity { activityRef ->
            (activityRef.get() as? BaseActivity)?.let { checkLocationAvailable(WeakReference(it)) }
        }
    }

    internal fun requestLocationPermission(activityRef: WeakReference<BaseActivity>, showResolution: Boolean) {
        val activity = activityRef.get()
        if (activity != null) {
            activity.launch {
                when (core.permissionManager.requestPermission(PERM_LOCATION)) {
                    PermissionResult.GRANTED -> showLocationLoadingDialog(activityRef, showResolution)
                    PermissionResult.DENIED_FOREVER -> core.permissionManager.requestFromHost(
                        core,
                        PERM_LOCATION,
                        R.string.dialog_permission_required_location_weather
                    )
                    else -> {}
                }
            }
        }
    }

    internal fun showFixedLocationDialog(activityRef: WeakReference<BaseActivity>) {
        core.dialogManager.show(builder = FixedLocationDialog(activityRef))
    }

    internal fun showRequestLocationDialog(activityRef: WeakReference<BaseActivity>) {
        core.dialogManager.show(builder = RequestLocationDialog(activityRef))
    }

    internal fun showLocationLoadingDialog(activityRef: WeakReference<BaseActivity>, showResolution: Boolean) {
        core.dialogManager.show(builder = LocationLoadingAction(activityRef, showResolution))
    }

    internal fun showLocationFixed(
        activityRef: WeakReference<BaseActivity>,
        address: Address?,
        coordinates: Coordinates
    ) {
        core.dialogManager.show(builder = FixedLocationDialogAction(this, address, coordinates, activityRef))
    }

    internal fun reverseGeocode(latitude: Double, longitude: Double): Address? {
        LauncherUtil.checkNotOnMainThread()
        return if (Geocoder.isPresent()) {
            val geocoder = Geocoder(context, Locale.getDefault())
            try {
                geocoder.getFromLocation(latitude, longitude, 1)?.firstOrNull()
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
    }

    private fun isNotInCountries(): Boolean {
        return Locale.getDefault().country !in arrayOf("US", "LR", "MM")
    }

    internal fun parseCoordinates(location: String): Coordinates? {
        if (location.any { it.isLetter() } || !location.contains(" ")) return null

        val values = try {
            location.split(" ").map { it.toFloat() }
        } catch (e: NumberFormatException) {
            return null
        }

        if (values.size != 2) return null

        if (abs(values[0]) > 90) return null
        if (abs(values[1]) > 180) return null

        return Coordinates(values[0], values[1])
    }

    internal fun formatCoordinates(coordinates: Coordinates): String {
        val latitude = coordinates.latitude
        val longitude = coordinates.longitude
        val latitudeHemisphere = if (latitude >= 0) "N" else "S"
        val longitudeHemisphere = if (longitude >= 0) "E" else "W"
        val format = DecimalFormat("00.00").apply {
            decimalFormatSymbols = decimalFormatSymbols.apply {
                decimalSeparator = '\u00B0'
            }
        }
        // Degrees and minutes: the fraction of a degree is told in sixtieths.
        val minutes = { degrees: Float -> (abs(degrees) * 60).roundToInt().let { it / 60 + it % 60 / 100.0 } }
        return "${format.format(minutes(latitude))}'$latitudeHemisphere ${format.format(minutes(longitude))}'$longitudeHemisphere"
    }

    internal fun geocodeName(name: String): List<Address>? {
        val geocoder = Geocoder(context, Locale.getDefault())
        return try {
            geocoder.getFromLocationName(name, 3)?.filter {
                it.hasLatitude() && it.hasLongitude() && !it.toLocationName().isNullOrEmpty()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    internal fun resolveLocationName(): String {
        val context = core.appContext
        val preferences = core.prefs
        val locationName = preferences.getString(KEY_WEATHER_LOCATION_NAME, null)
            ?: savedLocation?.let { formatCoordinates(it) }

        return locationName?.let { name ->
            if (core.prefs.getBoolean(KEY_WEATHER_LOCATION_IS_DYNAMIC, false)) {
                core.appContext.getString(
                    R.string.concatenation_dot,
                    context.getText(R.string.weather_location_automatic),
                    name
                )
            } else {
                name
            }
        } ?: context.getString(R.string.pref_weather_location_summary_none)
    }

    internal fun saveLocation(latitude: Double, longitude: Double, locationName: String?) {
        storeLocation(latitude.toFloat(), longitude.toFloat(), locationName)
    }

    internal fun saveAddress(address: Address) {
        saveLocation(
            latitude = address.latitude,
            longitude = address.longitude,
            locationName = address.toLocationName()
        )
    }

    private fun storeLocation(latitude: Float, longitude: Float, locationName: String?) {
        preferences.edit {
            putString(KEY_WEATHER_LOCATION_NAME, locationName)
            putFloat(KEY_WEATHER_LOCATION_LAT, latitude)
            putFloat(KEY_WEATHER_LOCATION_LONG, longitude)
            putLong(KEY_WEATHER_LOCATION_TIMESTAMP, System.currentTimeMillis())
        }
    }

    private fun detectLanguage(): String {
        val config = context.resources.configuration
        val locales = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List(config.locales.size()) { config.locales[it] }
        } else {
            listOf(config.locale)
        }

        return locales.firstNotNullOfOrNull { locale ->
            WeatherProvider.getLanguages().firstOrNull { lang ->
                lang == locale.language ||
                        lang == "${locale.language}_${locale.country.lowercase(Locale.ROOT)}"
            }
        } ?: "en"
    }

    inner class FixedLocationDialog(
        private val activityRef: WeakReference<BaseActivity>,
    ) : (ActionDialog.ActionDialogBuilder) -> Unit {
        override fun invoke(builder: ActionDialog.ActionDialogBuilder) {
            builder.setTitleRes(R.string.weather_location_fixed)

            builder.setCancelButton { _, _ -> checkLocationAvailable(activityRef) }

            builder.setNeutralButton(R.layout.dialog_content_text_input) { presenter, contentView ->
                val editText = contentView.findViewById<TextInputEditText>(R.id.edit_text)
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
                presenter.focusAndShowKeyboard(editText)

                editText.onEditorActionId(EditorInfo.IME_ACTION_GO) {
                    val query = editText.text?.toString().orEmpty()
                    val coords = parseCoordinates(query)
                    presenter.scope.launch {
                        if (coords != null) {
                            // Precise coordinates
                            val location = withContext(Dispatchers.IO) {
                                reverseGeocode(coords.latitude.toDouble(), coords.longitude.toDouble())
                            }
                            showLocationFixed(activityRef, location, coords)
                            presenter.dismiss()
                            return@launch
                        }

                        val results = withContext(Dispatchers.IO) { geocodeName(query) }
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
                            showLocationFixed(activityRef, location, coordinates)
                            presenter.dismiss()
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

    object LocationUnsupportedDialog : (ActionDialog.ActionDialogBuilder) -> Unit {
        override fun invoke(builder: ActionDialog.ActionDialogBuilder) {
            builder.setTitleRes(R.string.dialog_weather_location_title)
            builder.setMessageRes(R.string.weather_location_unsupported)
            builder.setButtonsRes(R.string.button_okay)
        }
    }

    // The failure of the settings check is its result: the exception that may be resolved
    class TaskFailureListener(
        private val continuation: Continuation<Exception?>,
    ) : OnFailureListener {
        override fun onFailure(e: Exception) {
            continuation.resume(e)
        }
    }

    inner class RequestLocationDialog(
        private val reference: WeakReference<BaseActivity>
    ) : (ActionDialogBuilder) -> Unit {

        override fun invoke(dialog: ActionDialogBuilder) {
            dialog.setTitleRes(R.string.weather_location_fixed)
            dialog.setMessageRes(R.string.weather_location_fixed_message)
            dialog.setButtonsRes(R.string.button_okay) { _, _ ->
                requestLocationPermission(reference, false)
            }
            dialog.setPositiveButtonRes(R.string.weather_location_fixed_choose_manually) { _, _ ->
                showFixedLocationDialog(reference)
            }
        }
    }

    // Resolves the address of the location held by the shared reference.
    private inner class LocationAddressLookup(
        private val location: AtomicReference<Location?>
    ) : suspend (CoroutineScope) -> Address? {

        override suspend fun invoke(scope: CoroutineScope): Address? {
            return reverseGeocode(location.get()!!.latitude, location.get()!!.longitude)
        }
    }

    inner class LocationLoadingAction(
        private val activityRef: WeakReference<BaseActivity>,
        private val useDynamicLocation: Boolean
    ) : (ActionDialog.ActionDialogBuilder) -> Unit {

        override fun invoke(dialog: ActionDialog.ActionDialogBuilder) {
            dialog.setTitleRes(R.string.weather_location_automatic)
            dialog.setNeutralButton(R.layout.dialog_content_loading_location, LocationRequestClickHandler())
        }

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
                  location.set(requestCurrentLocation(activityRef))
                  if (location.get() != null) {
                     isDynamicLocation = useDynamicLocation

                     val address: Address? = withContext(
                        Dispatchers.IO,
                        LocationAddressLookup(location)
                     )

                     if (address != null) {
                        saveAddress(address)
                     } else {
                        location.get()!!.let { saveLocation(it.latitude, it.longitude, null) }
                     }

                     subtitleText = address?.let { it.toLocationName() }
                        ?: formatCoordinates(Coordinates(location.get()!!))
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

    private class FixedLocationDialogAction(private val weatherManager: WeatherManager,
                                            private val address: Address?,
                                            private val location: Coordinates, private val dialogRef: WeakReference<BaseActivity>) : (ActionDialog.ActionDialogBuilder) -> Unit {

        override fun invoke(dialog: ActionDialog.ActionDialogBuilder) {
            val addressText: String

            dialog.setTitleRes(R.string.weather_location_fixed)

            // Fall back to the coordinates when the address gives no text
            addressText = address?.let { it.toLocationName() }
                    ?: weatherManager.formatCoordinates(location)

            dialog.setMessage(addressText)
            dialog.setPositiveButton(R.string.button_okay) { _, _ ->
                if (address != null) {
                    weatherManager.saveAddress(address)
                } else {
                    weatherManager.saveLocation(location.latitude.toDouble(), location.longitude.toDouble(), null)
                }
            }
            dialog.setCancelButton { _, _ ->
                weatherManager.checkLocationAvailable(dialogRef)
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

    internal class AreGooglePlayServicesAvailableCoroutine(private val chooser: OpenLocationChooserContinuation) :
            suspend (CoroutineScope) -> Boolean {

        override suspend fun invoke(scope: CoroutineScope): Boolean {
            return chooser.manager.context.isGooglePlayServicesAvailable()
        }
    }

    internal class LocationChoiceDialogAction(private val chooser: OpenLocationChooserContinuation,
                                             private val allowAutomatic: Boolean) : (SelectionSheet<Boolean>.Builder) -> Unit {

        override fun invoke(sheet: SelectionSheet<Boolean>.Builder) {
            sheet.setTitle(R.string.dialog_weather_location_title)
            sheet.addMessage(R.string.weather_location_notice)

            if (allowAutomatic) {
                sheet.addRadioButton(true, R.string.weather_location_automatic)
            }
            sheet.addRadioButton(false, R.string.weather_location_fixed)

            // Preselect the current mode only once a location was saved
            if (chooser.manager.savedLocation != null) {
                sheet.updateSelection(chooser.manager.isDynamicLocation)
            }

            sheet.onSingleSelectionComplete(singleSelection = true) { dynamic: Boolean ->
                if (dynamic) {
                    chooser.manager.requestLocationPermission(chooser.activity, true)
                } else {
                    chooser.manager.showFixedLocationDialog(chooser.activity)
                }
            }
        }
    }

    companion object {
        private val thunderstormCodes = 200..299
        private val drizzleCodes = 300..399
        private val rainCodes = 500..599
        private val snowCodes = 600..699
        private val atmosphereCodes = 700..799
        private val cloudCodes = 801..809
        private val lightRainCodes = arrayOf(500, 520)
        private val moderateRainCodes = arrayOf(501, 521, 531)
        private val heavyRainCodes = arrayOf(502, 522)
        private val sleetCodes = 611..622
        private val windCodes = arrayOf(771, 781)
        private val brokenCloudCodes = arrayOf(802, 803)

        private const val SHOW_PRECIPITATION_CHANCE_THRESHOLD = 25

        private const val KEY_WEATHER_LOCATION_NAME = "dralalio.launcher.key.WEATHER_LOCATION_NAME"
        private const val KEY_WEATHER_LOCATION_LAT = "dralalio.launcher.key.WEATHER_LOCATION_LAT"
        private const val KEY_WEATHER_LOCATION_LONG = "dralalio.launcher.key.WEATHER_LOCATION_LONG"

        private const val KEY_WEATHER_LOCATION_IS_DYNAMIC = "dralalio.launcher.key.WEATHER_LOCATION_IS_DYNAMIC"
        private const val KEY_WEATHER_ENABLED = "dralalio.launcher.key.WEATHER_ENABLED"
        private const val KEY_WEATHER_LANGUAGE = "dralalio.launcher.key.WEATHER_LANGUAGE"
        private const val KEY_WEATHER_LOCATION_TIMESTAMP = "dralalio.launcher.key.WEATHER_LOCATION_TIMESTAMP"
        private const val KEY_USE_METRIC_UNITS = "dralalio.launcher.key.USE_METRIC_UNITS"

        private const val PERM_LOCATION = "android.permission.ACCESS_FINE_LOCATION"

        fun getThemeResId(context: Context): Int {
            return if (LauncherApplication.from(context).styleHelper.isWallpaperDarkBackground) R.style.weatherLight else R.style.weatherDark
        }

        fun formatTemperature(temp: Float): String {
            return "${temp.roundToInt()}°"
        }

        fun formatPrecipitation(value: Float, weather: WeatherCondition?): String? {
            return formatPrecipitationChance(
                value,
                weather != null && getWeatherType(weather) != PrecipitationType.NONE
            )
        }

        fun formatPrecipitationChance(value: Float, forceDisplay: Boolean): String? {
            val precipProb = (value * 10).roundToInt() * 10

            return if (precipProb < SHOW_PRECIPITATION_CHANCE_THRESHOLD && !forceDisplay) {
                null
            } else {
                "$precipProb%"
            }
        }

        @DrawableRes
        fun getIconResource(type: PrecipitationType, value: Float): Int {
            return when (type) {
                PrecipitationType.NONE -> R.drawable.ic_weather_cloudy
                PrecipitationType.RAIN -> when {
                    value <= 2.5f -> R.drawable.ic_weather_rain_light
                    value <= 7.6f -> R.drawable.ic_weather_rain_moderate
                    else -> R.drawable.ic_weather_rain_heavy
                }
                PrecipitationType.RAIN_AND_SNOW -> R.drawable.ic_weather_sleet
                PrecipitationType.SNOW -> R.drawable.ic_weather_snow
                PrecipitationType.RAIN_AND_THUNDER -> R.drawable.ic_weather_thunderstorm
            }
        }

        @DrawableRes
        fun getIconResource(weather: WeatherCondition): Int {
            return when (weather.code) {
                in thunderstormCodes -> R.drawable.ic_weather_thunderstorm

                in drizzleCodes,
                in lightRainCodes,
                -> R.drawable.ic_weather_rain_light

                in moderateRainCodes,
                -> R.drawable.ic_weather_rain_moderate

                in heavyRainCodes,
                -> R.drawable.ic_weather_rain_heavy

                511,
                -> R.drawable.ic_weather_snow

                in rainCodes,
                -> R.drawable.ic_weather_rain_moderate

                in sleetCodes,
                -> R.drawable.ic_weather_sleet

                in snowCodes,
                -> R.drawable.ic_weather_snow

                in windCodes,
                -> R.drawable.ic_weather_windy

                in atmosphereCodes,
                -> R.drawable.ic_weather_fog

                // Clear sky
                800,
                -> when (weather.icon.last()) {
                    'd' -> R.drawable.ic_weather_clear
                    'n' -> R.drawable.ic_weather_clear_night
                    else -> throw SwitchCaseException("Invalid icon type ${weather.icon}")
                }

                801,
                -> when (weather.icon.last()) {
                    'd' -> R.drawable.ic_weather_few_clouds
                    'n' -> R.drawable.ic_weather_few_clouds_night
                    else -> throw SwitchCaseException("Invalid icon type ${weather.icon}")
                }

                in brokenCloudCodes -> when (weather.icon.last()) {
                    'd' -> R.drawable.ic_weather_broken_clouds
                    'n' -> R.drawable.ic_weather_broken_clouds_night
                    else -> throw SwitchCaseException("Invalid icon type ${weather.icon}")
                }

                in cloudCodes,
                -> R.drawable.ic_weather_cloudy

                else -> throw SwitchCaseException("Unhandled weather ${weather.code} with icon ${weather.icon}")
            }
        }

        fun getWeatherType(weather: WeatherCondition): PrecipitationType {
            return when (weather.code) {
                in thunderstormCodes -> PrecipitationType.RAIN_AND_THUNDER
                in drizzleCodes -> PrecipitationType.RAIN
                511 -> PrecipitationType.SNOW
                in rainCodes -> PrecipitationType.RAIN
                in sleetCodes -> PrecipitationType.RAIN_AND_SNOW
                in snowCodes -> PrecipitationType.SNOW
                in atmosphereCodes -> PrecipitationType.NONE
                800 -> PrecipitationType.NONE
                in cloudCodes -> PrecipitationType.NONE
                else -> throw SwitchCaseException("Unhandled weather ${weather.code} with icon ${weather.icon}")
            }
        }

        fun toPrecipitationType(value: Float): PrecipitationType {
            return if (value > 2.4f) {
                PrecipitationType.RAIN
            } else if (value < -0.19999999f) {
                PrecipitationType.SNOW
            } else {
                PrecipitationType.RAIN_AND_SNOW
            }
        }
    }
}

// The name a location is shown under: its town, else the nearest larger area.
internal fun Address.toLocationName(): String? = locality ?: subAdminArea ?: adminArea ?: countryName

/** The name the forecast code also uses for [WeatherManager] (its companion formats the weather). */
typealias WeatherFormatter = WeatherManager
