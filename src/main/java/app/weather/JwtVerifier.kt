/*
 * Adds JWT extensions that read the "did" claim and check a token against a key entry. verify runs
 * three checks in order (the did claim matches the key entry, the issuer is "launcher-backend",
 * the signature is valid) and throws DIDException or SIException at the first one that fails.
 */
package app.weather

import android.util.Base64
import dralalio.launcher.purchase.SignatureVerifier
import com.auth0.android.jwt.JWT

/**
 * The !! throws if asString() yields null.
 */
fun JWT.extractDid(): String {
    return getClaim("did")
        .asString()!!
}

@Throws(
    dralalio.launcher.util.SIException::class,
    dralalio.launcher.util.DIDException::class
)
fun JWT.verify(keyEntry: SignatureVerifier.KeyEntry): JWT {
    val did = extractDid()
    if (did != keyEntry.did) {
        throw dralalio.launcher.util.DIDException()
    }
    if (issuer != "launcher-backend") {
        throw dralalio.launcher.util.SIException("issuer invalid.")
    }

    // verify signature
    val jwtToken = toString()
    // The signed data is everything before the last dot, so for "h.p.s" the bytes of "h.p" are
    // checked.
    val separator = jwtToken.lastIndexOf('.')
    if (separator < 0) {
        throw dralalio.launcher.util.SIException("JWT invalid.")
    }

    val signatureByteArray = try {
        // JWT signatures use base64url without padding, hence these flags.
        Base64.decode(signature, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    } catch (e: IllegalArgumentException) {
        throw dralalio.launcher.util.SIException(
            "Received bytes didn't correspond to a valid Base64 encoded string.",
            e
        )
    }

    val verified = SignatureVerifier.verifySignature(
        keyEntry.publicKey,
        jwtToken.substring(
            startIndex = 0,
            endIndex = separator
        ).toByteArray(charset = Charsets.UTF_8),
        signatureByteArray
    )
    if (!verified) {
        throw dralalio.launcher.util.SIException("Signature verification failed.")
    }
    // The same token is returned so calls can be chained.
    return this
}
