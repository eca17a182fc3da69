// Stands in for kotlinx.serialization.internal.PrimitiveArrayBuilder, which kotlinx-serialization-core keeps internal.
package app.weather

/** Growable buffer that a [PrimitiveArraySerializer] reads into. */
internal abstract class PrimitiveArrayBuilder<Array> {
    abstract val position: Int

    abstract fun ensureCapacity(requiredCapacity: Int = position + 1)

    abstract fun build(): Array
}
