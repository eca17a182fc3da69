package app.weather

import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import android.text.format.DateUtils
import dralalio.launcher.R
import dralalio.launcher.backend.model.common.WeatherResponse
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.LauncherUtil.isGooglePlayServicesAvailable
import dralalio.launcher.util.LocationHelper
import com.google.android.gms.location.LocationServices
import common.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicReference

class WeatherProvider(
    private val callback: WeatherCallback,
    val host: LauncherContext
) : TimeClockWidget.TimeListener, SharedPreferences.OnSharedPreferenceChangeListener, Condition {
    internal var nextRefreshTime: Long = 0
    private var weatherCache: CurrentPeriod? = null
    private var cachedWeather: ForecastTimeline? = null
    private var refreshJob: Job? = null
    private var lastLocation: Coordinates? = null
    private var listener: WeatherUpdateListener? = null
    internal val context: Context
    private var revision = 0
    private val settings: WeatherManager = host.weather

    init {
        context = host.appContext
        host.launch {
            if (!DeviceFlags.isEmulator()) {
                withContext(Dispatchers.IO) { readCachedWeather() }?.let { updateCache(it) }
            }

            host.timeClockWidget.addListener(this@WeatherProvider)
            host.preferences.registerOnSharedPreferenceChangeListener(this@WeatherProvider)

            registerEnterLocation()

            refreshIfStale(System.currentTimeMillis())
        }
    }

    internal fun writeCacheFile(json: String) {
        val file = File(context.cacheDir, "weather2")
        try {
            FileOutputStream(file).bufferedWriter().use { it.write(json) }
        } catch (ex: Exception) {
            Logger.logException(ex)
        }
    }

    internal fun readCachedWeather(): ForecastTimeline? {
        val file = File(context.cacheDir, "weather2")
        if (file.exists()) {
            val cacheTime = file.lastModified()
            if (System.currentTimeMillis() > cacheTime + 12 * DateUtils.HOUR_IN_MILLIS) {
                file.delete()
                return null
            }

            try {
                val json = file.bufferedReader().use { it.readText() }
                return parseWeather(json, cacheTime)
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }

        return null
    }

    internal fun parseWeather(json: String, cacheTime: Long): ForecastTimeline? {
        try {
            val response = host.json.decodeFromString(WeatherResponse.serializer(), json)
            return ForecastTimeline(response.forecast ?: return null, cacheTime, settings.useMetricUnits())
        } catch (e: Exception) {
            Logger.logException(e)
        }

        return null
    }

    internal fun fetchWeather() {
        if (host.networkMonitor.isOffline()) {
            return
        }

        val loc = settings.savedLocation
        if (loc == null) {
            registerEnterLocation()
            return
        }

        refreshJob?.cancel()
        refreshJob = host.launch(block = ConnectToServerCoroutine(this, loc))
    }

    internal suspend fun calculateNewWeather(loc: Coordinates): ForecastTimeline? {
        host.startup.join()

        val gpsLocation = if (!settings.isDynamicLocation) {
            null
        } else {
            getDynamicLocationIfTravelled(loc)
        }

        val locationRef = AtomicReference<Coordinates?>(
            if (gpsLocation != null) {
                Coordinates(gpsLocation.latitude.toFloat(), gpsLocation.longitude.toFloat())
            } else {
                loc
            }
        )
        val languageRef = AtomicReference<String?>(settings.language)

        val response = withContext(Dispatchers.IO, CalculateNewWeatherCoroutine(this@WeatherProvider, locationRef, languageRef))
        lastLocation = locationRef.get()
        gpsLocation?.let {
            settings.updateLocation(it)
        }

        return response
    }

    override fun shouldShowTutorial(type: OnboardingType): Boolean {
        require(type == OnboardingType.ENTER_LOCATION)

        return host.weather.shouldRequestLocation()
    }

    override fun createTutorial(type: OnboardingType, dialogHost: GridSnapshot.DialogHost): GridSnapshot {
        require(type == OnboardingType.ENTER_LOCATION)

        return OnboardingDialog(
            dialogHost,
            R.string.weather_enter_location,
            iconResId = R.drawable.ic_location_on_24dp,
            clickAction = RefreshClickAction,
        )
    }

    fun bumpRevision() {
        ++revision
        callback.notifyChanged()
    }

    fun getCachedWeather(): ForecastTimeline? {
        return cachedWeather
    }

    fun getListener(): WeatherUpdateListener? {
        return listener
    }

    private suspend fun getDynamicLocationIfTravelled(loc: Coordinates): Location? {
        val now = System.currentTimeMillis()
        val lastTimestamp = settings.locationTimestamp.takeIf { it < now } ?: 0
        val diff = now - lastTimestamp
        if (diff < 2 * DateUtils.HOUR_IN_MILLIS) {
            return null
        }
        if (diff > 7 * DateUtils.DAY_IN_MILLIS && lastTimestamp != 0L) {
            settings.clearSavedLocation()
        }

        val chargeable = diff < DateUtils.DAY_IN_MILLIS
        val gpsLocation = requestCurrentLocationSilently(context, chargeable) ?: return null

        // outdated?
        if (gpsLocation.time < lastTimestamp) {
            return null
        }

        val dst = FloatArray(1)
        Location.distanceBetween(loc.latitude.toDouble(), loc.longitude.toDouble(), gpsLocation.latitude, gpsLocation.longitude, dst)
        if (dst[0] < 50_000) {
            return null
        }
        return gpsLocation
    }

    private suspend fun requestCurrentLocationSilently(context: Context, chargeable: Boolean): Location? {
        LauncherUtil.checkOnMainThread()

        val provider = withContext(Dispatchers.IO) {
            if (!host.permissionManager.hasLocationPermission()) {
                return@withContext null
            }
            if (!host.locationSettings.isEnabled()) {
                return@withContext null
            }
            if (!context.isGooglePlayServicesAvailable()) {
                return@withContext null
            }
            return@withContext LocationServices.getFusedLocationProviderClient(context)
        } ?: return null

        val cached = LocationHelper.awaitLastLocation(provider)
        if (cached != null) return cached
        if (LauncherUtil.isPowerSaveMode(context)) return null
        val request = LocationHelper.createLocationRequest(chargeable)
        return LocationHelper.requestSingleUpdate(provider, request)
    }

    fun refreshIfDue(time: Long) {
        refreshIfStale(time, true)
    }

    fun destroy() {
        refreshJob?.cancel()
        registerEnterLocation()
        host.timeClockWidget.removeListener(this)
        host.preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    fun getWeather(): CurrentPeriod? {
        return if (!DeviceFlags.isHuawei()) {
            weatherCache
        } else {
            getSelectedWeather()
        }
    }

    override fun onTimeChanged(l: Long) {
        refreshIfStale(l)
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences, s: String?) {
        when (s) {
            "dralalio.launcher.key.WEATHER_LOCATION_LONG" -> {
                if (settings.savedLocation == lastLocation) {
                    // same location, cache stays valid
                    return
                }
                clearCache()
                registerEnterLocation()
            }
            "dralalio.launcher.key.USE_METRIC_UNITS" -> {
                val cache = cachedWeather ?: return
                cache.useMetricUnits = settings.useMetricUnits()
                setWeatherCache(cache.getCurrentPeriod(System.currentTimeMillis()))
            }
            "dralalio.launcher.key.WEATHER_LANGUAGE" -> {
                if (settings.storedLanguage == null) {
                    clearCache()
                }
            }
        }
    }

    fun setListener(listener: WeatherUpdateListener?) {
        this.listener = listener
    }

    private fun refreshIfStale(time: Long, isWakeup: Boolean = false) {
        weatherCache?.let {
            if (time > it.validUntil) {
                setWeatherCache(cachedWeather?.getCurrentPeriod(time))
            }
        }

        val shouldRefresh = if (time < nextRefreshTime) {
            if (isWakeup) {
                val cached = cachedWeather
                cached != null && time > cached.timestamp + 30 * DateUtils.MINUTE_IN_MILLIS
            } else {
                false
            }
        } else {
            true
        }

        if (shouldRefresh) {
            if (refreshJob?.isActive != true) {
                fetchWeather()
            }
        }
    }

    internal fun registerEnterLocation() {
        host.scheduler.updateRegistration(OnboardingType.ENTER_LOCATION, this)
    }

    private fun setWeatherCache(weather: CurrentPeriod?) {
        weatherCache = weather
        callback.notifyChanged()
    }

    private fun getSelectedWeather(): CurrentPeriod? {
        val items = settings.getForecastItems()
        return items[revision]
    }

    private fun clearCache() {
        updateCache(null)

        host.launch {
            withContext(Dispatchers.IO) { File(context.cacheDir, "weather2").delete() }
            fetchWeather()
        }
    }

    fun updateCache(weather: ForecastTimeline?) {
        cachedWeather = weather

        val currentTime = System.currentTimeMillis()
        nextRefreshTime = weather?.let {
            val refreshDelay: Int
            if (weather.isRainIntermittent()) {
                refreshDelay = 30 * DateUtils.MINUTE_IN_MILLIS.toInt()
            } else {
                refreshDelay = 60 * DateUtils.MINUTE_IN_MILLIS.toInt()
            }

            weather.timestamp + refreshDelay
        } ?: currentTime
        setWeatherCache(weather?.getCurrentPeriod(currentTime))

        listener?.onWeatherUpdated()
    }

    fun interface WeatherUpdateListener {
        fun onWeatherUpdated()
    }

    companion object {
        private val SUPPORTED_LANGUAGES = arrayOf(
                "af", "al", "ar", "az", "bg", "ca", "cz", "da", "de", "el", "en",
                "es", "eu", "fa", "fi", "fr", "gl", "he", "hi", "hr", "hu",
                "id", "it", "ja", "kr", "la", "lt", "mk", "no", "nl", "pl",
                "pt", "pt_br", "ro", "ru", "se", "sk", "sl", "sp", "sr", "sv",
                "th", "tr", "ua", "uk", "vi", "zh_cn", "zh_tw", "zu"
        )

        fun getLanguages(): Array<String> {
            return SUPPORTED_LANGUAGES
        }
    }
}
