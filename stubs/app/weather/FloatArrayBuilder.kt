// Stands in for kotlinx.serialization.internal.FloatArrayBuilder, which kotlinx-serialization-core keeps internal.
package app.weather

internal class FloatArrayBuilder(bufferWithData: FloatArray) : PrimitiveArrayBuilder<FloatArray>() {
    private var buffer: FloatArray = bufferWithData

    override var position: Int = bufferWithData.size
        private set

    init {
        ensureCapacity(10)
    }

    override fun ensureCapacity(requiredCapacity: Int) {
        if (buffer.size < requiredCapacity) buffer = buffer.copyOf(requiredCapacity.coerceAtLeast(buffer.size * 2))
    }

    fun append(c: Float) {
        ensureCapacity()
        buffer[position++] = c
    }

    override fun build(): FloatArray = buffer.copyOf(position)
}
