/*
 * Exception carrying a numeric result code and an optional purchase record; its message combines
 * the code with the cause's message.
 */
package dralalio.launcher.util

import dralalio.launcher.purchase.PurchaseRecord

class PVException(val code: Int, val purchase: PurchaseRecord?, cause: Throwable?): Exception(buildMessage(code, cause), cause) {

    /**
     * Membership in this fixed code set decides isRetryable; only code 0 counts as success.
     */
    private val retryable = arrayOf(7, 4, 2, 3, 9, 10).contains(code)

    private val succeeded = code == 0

    val isSucceeded: Boolean
        get() = succeeded

    val isRetryable: Boolean
        get() = retryable
}

private fun buildMessage(code: Int, e: Throwable?): String {
    return "Error code $code" + (e?.message?.let { ": " + it } ?: ": No message attached.")
}
