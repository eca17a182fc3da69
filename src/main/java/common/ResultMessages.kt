package common

import com.android.billingclient.api.BillingResult

/** Describes a billing result by the name of its response code. */
object ResultMessages {
    /**
     * E.g. code 7 gives "Billing response ITEM_ALREADY_OWNED (7)"; an unlisted code such as 9
     * gives UNKNOWN with its number.
     */
    fun describe(result: BillingResult): String {
        val name = when (result.responseCode) {
            -3 -> "SERVICE_TIMEOUT"
            -2 -> "FEATURE_NOT_SUPPORTED"
            -1 -> "SERVICE_DISCONNECTED"
            0 -> "OK"
            1 -> "USER_CANCELED"
            2 -> "SERVICE_UNAVAILABLE"
            3 -> "BILLING_UNAVAILABLE"
            4 -> "ITEM_UNAVAILABLE"
            5 -> "DEVELOPER_ERROR"
            6 -> "ERROR"
            7 -> "ITEM_ALREADY_OWNED"
            8 -> "ITEM_NOT_OWNED"
            12 -> "NETWORK_ERROR"
            else -> "UNKNOWN"
        }
        return "Billing response $name (${result.responseCode})"
    }
}
