package app.weather

import okio.Buffer
import okio.Sink
import okio.Timeout

/**
 * Base de [Sink] qui redirige toutes les opérations vers un sortant délégué.
 * Sous-classable pour ajouter ou intercepter des opérations d'écriture.
 */
abstract class ForwardingSink(delegate: Sink) : Sink {

    // Sortant sous-jacent auquel les opérations sont redirigées.
    private val delegate: Sink = delegate

    override fun timeout(): Timeout {
        return delegate.timeout()
    }

    override fun close() {
        delegate.close()
    }

    override fun flush() {
        delegate.flush()
    }

    override fun write(source: Buffer, byteCount: Long) {
        delegate.write(source, byteCount)
    }

    override fun toString(): String {
        return javaClass.simpleName + "(" + delegate + ")"
    }
}
