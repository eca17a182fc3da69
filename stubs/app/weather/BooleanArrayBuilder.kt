// Stands in for kotlinx.serialization.internal.BooleanArrayBuilder, which kotlinx-serialization-core keeps internal.
package app.weather

internal class BooleanArrayBuilder(bufferWithData: BooleanArray) : PrimitiveArrayBuilder<BooleanArray>() {
    private var buffer: BooleanArray = bufferWithData

    override var position: Int = bufferWithData.size
        private set

    init {
        ensureCapacity(10)
    }

    override fun ensureCapacity(requiredCapacity: Int) {
        if (buffer.size < requiredCapacity) buffer = buffer.copyOf(requiredCapacity.coerceAtLeast(buffer.size * 2))
    }

    fun append(c: Boolean) {
        ensureCapacity()
        buffer[position++] = c
    }

    override fun build(): BooleanArray = buffer.copyOf(position)
}
