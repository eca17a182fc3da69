package dralalio.launcher.purchase

import app.weather.verify
import com.auth0.android.jwt.JWT
import dralalio.launcher.util.PVException

/**
 * Verification of the purchases, each by a token (JWT) signed for it: every verification is refused, and a stored
 * token only counts when its signature checks out (see [SignatureVerifier]: none does).
 */
class PurchaseVerificationManager(val dao: PurchaseDao, private val key: SignatureVerifier.KeyEntry) {

    fun isVerified(entry: PurchaseEntry): Boolean {
        // An entry without a token is never verified.
        val token = entry.jwtToken ?: return false
        // Any exception from parsing or checking the token counts as not verified.
        return runCatching { JWT(token).verify(key) }.isSuccess
    }

    /** Asks the server to verify [purchase]; it always refuses, with [PVException]. */
    fun verify(purchase: PurchaseRecord): Nothing = throw PVException(REFUSED, purchase, null)

    private companion object {
        const val REFUSED = 1
    }
}
