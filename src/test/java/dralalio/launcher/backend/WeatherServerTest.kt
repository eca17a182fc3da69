package dralalio.launcher.backend

import dralalio.launcher.backend.model.common.WeatherResponse
import dralalio.launcher.util.HttpException
import dralalio.launcher.util.ServerConnectionException
import kotlinx.serialization.json.Json
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import java.io.File

/** The two stand-ins together: the account service's requests get the forecast file from the weather server. */
class WeatherServerTest {

    private val forecast = File.createTempFile("forecast", ".json").apply {
        deleteOnExit()
        writeText(
            """{"timestamp": 1700000000, "forecast": {
              "current": {"time": 1700000000, "temperature": 21.5, "wind_speed": 3.0,
                          "weather": [{"id": 800, "description": "clear sky", "icon": "01d"}]},
              "hourly": [{"time": 1700003600, "temperature": 20.0, "wind_speed": 2.5, "precipitation": 0.6,
                          "weather": [{"id": 500, "description": "light rain", "icon": "10d"}]}],
              "daily": [{"time": 1699999200, "sunrise": 1699980000, "sunset": 1700020000,
                         "temperature": {"min": 14.0, "max": 23.0}, "precipitation": 0.4}]}}"""
        )
    }

    private fun request(port: Int, token: String, query: String = "lat=52.52&long=13.405&lang=de") =
        Request.Builder().url("http://127.0.0.1:$port/api/weather2?$query").header("Authorization", "Bearer $token").build()

    @Test
    fun servesTheForecastToTheBearerOfTheToken() {
        val server = WeatherServer.start(forecast.toPath(), 0, "token")
        val port = server.address.port
        val auth = AccountService("token")
        val json = Json { ignoreUnknownKeys = true }
        try {
            val response = auth.execute(request(port, auth.weather!!)) { json.decodeFromString(WeatherResponse.serializer(), it) }!!
            val weather = response.forecast!!
            assertEquals(1700000000000L, weather.current.time)
            assertEquals(70.7f, weather.current.toHourlyPoint(0f).temperatureImperial, 0.01f)
            assertEquals("light rain", weather.hourly.single().condition!!.description)
            assertEquals(73.4f, weather.daily.single().temperatureImperial.max, 0.01f)
            assertTrue(weather.minutely.isEmpty())

            for ((token, query, code) in listOf(Triple("other", "lat=1&long=2&lang=en", 401), Triple("token", "lat=91&long=2&lang=en", 400))) {
                try {
                    auth.execute(request(port, token, query)) { it }
                    fail()
                } catch (e: HttpException) {
                    assertEquals("Unhandled HTTP response code: $code", e.message)
                }
            }
        } finally {
            server.stop(0)
        }
        try {
            auth.execute(request(port, "token")) { it }
            fail()
        } catch (e: ServerConnectionException) {
            assertTrue(e.retryable)
        }
        // the account service grants no service: the weather's server-side switch stays off
        assertFalse(auth.status.isWeatherAvailable())
    }
}
