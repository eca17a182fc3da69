package app.weather

import okio.Buffer
import okio.Sink
import okio.Timeout

/**
 * A [Sink] that forwards every call to a delegate sink.
 * Subclasses add to or intercept the writes.
 */
abstract class ForwardingSink(delegate: Sink) : Sink {

    // The sink underneath, which the calls are forwarded to.
    private val delegate: Sink = delegate

    override fun timeout(): Timeout {
        return delegate.timeout()
    }

    /**
     * Closing this sink also closes the delegate.
     */
    override fun close() {
        delegate.close()
    }

    override fun flush() {
        delegate.flush()
    }

    /**
     * Bytes pass straight through; an override must call super to reach the delegate.
     */
    override fun write(source: Buffer, byteCount: Long) {
        delegate.write(source, byteCount)
    }

    override fun toString(): String {
        return javaClass.simpleName + "(" + delegate + ")"
    }
}
