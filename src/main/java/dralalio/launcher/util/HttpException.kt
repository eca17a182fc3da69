/*
 * Builds a server connection exception from an HTTP code, passing whether it equals 404.
 */
package dralalio.launcher.util

class HttpException(code: Int) : ServerConnectionException(code == 404, message = "Unhandled HTTP response code: $code")
