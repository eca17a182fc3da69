package app.weather

import java.security.cert.Certificate
import javax.net.ssl.X509TrustManager

abstract class CertificateChainCleaner {
    abstract fun cleanChain(chain: List<Certificate>, hostname: String): List<Certificate>

    companion object {
        fun buildCleaner(trustManager: X509TrustManager): CertificateChainCleaner {
            return TlsPlatform.get().createChainCleaner(trustManager)
        }
    }
}
