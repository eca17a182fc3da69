package app.weather

import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

internal class CalculateNewWeatherCoroutine(
    private val weatherProvider: WeatherProvider,
    private val location: AtomicReference<Location?>,
    private val lang: AtomicReference<String?>
) : suspend (CoroutineScope) -> ForecastTimeline? {
    override suspend fun invoke(scope: CoroutineScope): ForecastTimeline? {
        val authToken = weatherProvider.host.auth.weather ?: return null
        val builder = HttpRequest.Builder()
        builder.url("https://weather-api.example/api/weather2?lat=${location.get()!!.latitude}&long=${location.get()!!.longitude}&lang=${lang.get()}")
        builder.header("Authorization", "Bearer $authToken")
        val request = builder.build()
        // The response is only saved when it yields weather data
        return weatherProvider.host.auth.execute(request) { timeline ->
            weatherProvider.lookupCachedWeather(timeline, System.currentTimeMillis())
                ?.also { weatherProvider.saveWeatherJson(timeline) }
        }
    }
}
