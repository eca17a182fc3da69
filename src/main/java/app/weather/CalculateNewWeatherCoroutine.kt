/*
 * Builds a weather request for the current coordinates and language with a bearer token, runs it
 * through the host's auth executor, and parses the JSON reply into a ForecastTimeline. It returns
 * null when there is no auth token or no location.
 */
package app.weather

import dralalio.launcher.R
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import java.util.concurrent.atomic.AtomicReference

internal class CalculateNewWeatherCoroutine(
    private val weatherProvider: WeatherProvider,
    private val location: AtomicReference<Coordinates?>,
    private val lang: AtomicReference<String?>
) : suspend (CoroutineScope) -> ForecastTimeline? {
    /**
     * Location and lang are read from atomic references on each call, so every run uses whatever
     * values were last set elsewhere.
     */
    override suspend fun invoke(scope: CoroutineScope): ForecastTimeline? {
        // With no weather token, it returns before any request is built or sent.
        val authToken = weatherProvider.host.auth.weather ?: return null
        val builder = Request.Builder()
        // the weather server is a setting: R.string.weather_server_url
        val server = weatherProvider.context.getString(R.string.weather_server_url)
        val coordinates = location.get() ?: return null
        builder.url("$server/api/weather2?lat=${coordinates.latitude}&long=${coordinates.longitude}&lang=${lang.get()}")
        builder.header("Authorization", "Bearer $authToken")
        val request = builder.build()
        // The response is only saved when it yields weather data
        return weatherProvider.host.auth.execute(request) { json ->
            weatherProvider.parseWeather(json, System.currentTimeMillis())
                ?.also { weatherProvider.writeCacheFile(json) }
        }
    }
}
