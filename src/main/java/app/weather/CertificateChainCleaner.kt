/*
 * Adapts the platform's chain cleaner, built from a trust manager, to an abstract type whose
 * cleanChain trims a presented certificate chain for a hostname.
 */
package app.weather

import java.security.cert.Certificate
import okhttp3.internal.platform.Platform
import javax.net.ssl.X509TrustManager

abstract class CertificateChainCleaner {
    abstract fun cleanChain(chain: List<Certificate>, hostname: String): List<Certificate>

    companion object {
        fun buildCleaner(trustManager: X509TrustManager): CertificateChainCleaner {
            // Built once here, then reused by every cleanChain call.
            val cleaner = Platform.get().buildCertificateChainCleaner(trustManager)
            return object : CertificateChainCleaner() {
                override fun cleanChain(chain: List<Certificate>, hostname: String) = cleaner.clean(chain, hostname)
            }
        }
    }
}
