// Stands in for the client of the maker's account service, which hands the launcher the bearer tokens of its
// services and tells which services the account may use; neither that service nor its tokens can be had.
package dralalio.launcher.backend

import dralalio.launcher.util.HttpException
import dralalio.launcher.util.ServerConnectionException
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Hands out the token it is given (the one the local weather server of WeatherServer.java checks), reports no
 * service granted (the server-side switch of WeatherManager.isWeatherEnabled stays off), and runs the requests
 * with OkHttp.
 */
class AccountService(val weather: String?) {

    val status = Status(emptySet())

    private val client = OkHttpClient()

    /** What the account service granted the account. */
    class Status(private val services: Set<String>) {
        fun isWeatherAvailable(): Boolean = "weather" in services
    }

    /**
     * Runs [request] and hands the body of a successful answer to [read]. A failed connection is a retryable
     * [ServerConnectionException], an answer other than 2xx an [HttpException].
     */
    fun <T> execute(request: Request, read: (String) -> T?): T? {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw ServerConnectionException(true, e)
        }
        response.use {
            if (!it.isSuccessful) throw HttpException(it.code)
            return read(it.body?.string() ?: return null)
        }
    }
}
