package dralalio.launcher.backend.model.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// The weather service's answer to GET /api/weather2?lat=&long=&lang=. Times are Unix seconds (the time getters give
// milliseconds), temperatures °C, precipitation of the minutes in mm/h, of the hours and days a chance from 0 to 1.

/** When the service computed the answer, and its forecast (none when it has none for the place). */
@Serializable
class WeatherResponse(val timestamp: Long, val forecast: WeatherForecast? = null)

@Serializable
class WeatherForecast(
    val current: CurrentWeatherDataPoint,
    val minutely: List<MinutelyWeatherDataPoint> = emptyList(),
    val hourly: List<HourlyWeatherDataPoint> = emptyList(),
    val daily: List<DailyWeatherDataPoint> = emptyList(),
)

/** The weather now; the service gives no chance of precipitation for it, the first hour lends its own. */
@Serializable
class CurrentWeatherDataPoint(
    @SerialName("time") val epochSeconds: Long,
    @SerialName("temperature") val temperatureMetric: Float,
    @SerialName("wind_speed") val windSpeed: Float,
    val weather: List<WeatherCondition> = emptyList(),
) {
    /**
     * Seconds to milliseconds: 60 gives 60000.
     */
    val time: Long get() = epochSeconds * 1000

    /**
     * The caller supplies the chance, e.g. the first hour's; time, temperature, wind and
     * conditions are carried over.
     */
    fun toHourlyPoint(precipitation: Float) =
        HourlyWeatherDataPoint(epochSeconds, temperatureMetric, windSpeed, precipitation, weather)
}

@Serializable
class HourlyWeatherDataPoint(
    @SerialName("time") val epochSeconds: Long,
    @SerialName("temperature") val temperatureMetric: Float,
    @SerialName("wind_speed") val windSpeed: Float,
    val precipitation: Float,
    val weather: List<WeatherCondition> = emptyList(),
) {
    val time: Long get() = epochSeconds * 1000

    val temperatureImperial: Float get() = celsiusToFahrenheit(temperatureMetric)

    /**
     * Null when the service sent no condition; only the first of the list is used.
     */
    val condition: WeatherCondition? get() = weather.firstOrNull()
}

@Serializable
class MinutelyWeatherDataPoint(@SerialName("time") val epochSeconds: Long, val precipitation: Float) {
    val time: Long get() = epochSeconds * 1000
}

@Serializable
class DailyWeatherDataPoint(
    @SerialName("time") val epochSeconds: Long,
    val sunrise: Long,
    val sunset: Long,
    @SerialName("temperature") val temperatureMetric: DailyTemperatures,
    val precipitation: Float,
    val weather: List<WeatherCondition> = emptyList(),
) {
    val time: Long get() = epochSeconds * 1000

    /**
     * Computed anew on each read; e.g. min 10 and max 25 °C give 50 and 77 °F.
     */
    val temperatureImperial: DailyTemperatures
        get() = DailyTemperatures(celsiusToFahrenheit(temperatureMetric.min), celsiusToFahrenheit(temperatureMetric.max))

    val condition: WeatherCondition? get() = weather.firstOrNull()
}

@Serializable
class DailyTemperatures(val min: Float, val max: Float)

/** A condition by OpenWeatherMap's ids (2xx thunderstorm ... 800 clear sky, 80x clouds) and icon codes ("01d", "10n"). */
@Serializable
class WeatherCondition(@SerialName("id") val code: Int, val description: String, val icon: String)

/**
 * E.g. 20 °C gives 20 * 9 / 5 + 32 = 68 °F; -40 stays -40.
 */
fun celsiusToFahrenheit(celsius: Float): Float = celsius * 9f / 5f + 32f
