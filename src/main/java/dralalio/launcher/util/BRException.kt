/*
 * Wraps a possibly null billing result in an exception whose message describes it.
 */
package dralalio.launcher.util

import com.android.billingclient.api.BillingResult
import common.ResultMessages

class BRException(
    val result: BillingResult?,
) : Exception(result?.let(ResultMessages::describe) ?: "result is null") {
    val isTransientError: Boolean
        get() {
            // A null result becomes code 0, so it is never reported as transient.
            val code: Int = result?.responseCode ?: 0
            return code == 6 || code == 2
        }
}
