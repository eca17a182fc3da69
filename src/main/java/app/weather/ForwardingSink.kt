package app.weather

import okio.Buffer as DataBuffer
import okio.Sink as DataSink
import okio.Timeout as IoTimeout

/**
 * Base de [DataSink] qui redirige toutes les opérations vers un sortant délégué.
 * Sous-classable pour ajouter ou intercepter des opérations d'écriture.
 */
abstract class ForwardingSink(delegate: DataSink) : DataSink {

    // Sortant sous-jacent auquel les opérations sont redirigées.
    private val delegate: DataSink = delegate

    override fun timeout(): IoTimeout {
        return delegate.timeout()
    }

    override fun close() {
        delegate.close()
    }

    override fun flush() {
        delegate.flush()
    }

    override fun write(source: DataBuffer, byteCount: Long) {
        delegate.write(source, byteCount)
    }

    override fun toString(): String {
        return javaClass.simpleName + "(" + delegate + ")"
    }
}
