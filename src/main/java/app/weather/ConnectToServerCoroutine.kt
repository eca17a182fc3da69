/*
 * Fetches weather for one fixed location, retrying with exponential backoff while failures are
 * retryable ServerConnectionExceptions. It then updates the cache and sets when the next refresh
 * is due.
 */
package app.weather

import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.ServerConnectionException
import kotlinx.coroutines.CoroutineScope

internal class ConnectToServerCoroutine(
    private val weatherProvider: WeatherProvider,
    private val location: Coordinates
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only a ServerConnectionException decides whether to retry; anything else is rethrown
        val newWeather = LauncherUtil.retryExponentialBackoff(10, 2000L, 600000L, { e: Exception ->
            if (e is ServerConnectionException) {
                e.retryable
            } else {
                throw e
            }
        }) {
            weatherProvider.calculateNewWeather(location)
        }
        val time = System.currentTimeMillis()
        if (newWeather != null) {
            weatherProvider.updateCache(newWeather)
            // nextRefreshTime only moves forward once it has passed. For example, at 10:00 a
            // refresh time of 09:30 becomes 11:00, while 10:20 is kept.
            if (time > weatherProvider.nextRefreshTime) {
                // one hour
                weatherProvider.nextRefreshTime = time + 3600000
            }
        } else {
            // 43200000 ms is twelve hours, so weather stamped 08:00 is dropped once a failed fetch
            // happens after 20:00.
            val weather = weatherProvider.getCachedWeather()
            // drop cached weather older than twelve hours
            if (weather != null && time > weather.timestamp + 43200000) {
                weatherProvider.updateCache(null)
            }
            // Unlike the success branch, this always overwrites nextRefreshTime, even if it was
            // later.
            weatherProvider.nextRefreshTime = time + 3600000
        }
    }
}
