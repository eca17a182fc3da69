package dralalio.launcher.purchase

import java.security.PublicKey

/**
 * Checks the signature of the purchase verification server's tokens (JWT). It knows no key, so it verifies no
 * signature, and no token passes.
 */
object SignatureVerifier {

    /** A token must be issued for the device [did] and signed with [publicKey] (none here). */
    class KeyEntry(val did: String, val publicKey: PublicKey?)

    /**
     * The arguments go unused, and the result never depends on them.
     */
    @Suppress("UNUSED_PARAMETER")
    fun verifySignature(publicKey: PublicKey?, data: ByteArray, signature: ByteArray): Boolean = false
}
