/*
 * Exception flagged retryable or not; its default message embeds the cause's message when present.
 */
package dralalio.launcher.util

open class ServerConnectionException(
    val retryable: Boolean,
    cause: Throwable? = null,
    message: String = "Server connection exception: ${cause?.message ?: "no cause message"}"
) : Exception(message, cause)
