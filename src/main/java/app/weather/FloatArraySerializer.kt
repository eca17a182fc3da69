/*
 * Serializes a FloatArray as a list of floats: encoding writes each element with its index, and
 * decoding appends each decoded float to a FloatArrayBuilder that the generic primitive-array
 * serializer turns back into an array.
 */
package app.weather

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder

internal object FloatArraySerializer : PrimitiveArraySerializer<Float, FloatArray, FloatArrayBuilder>
    (Float.serializer()), KSerializer<FloatArray> {

    override fun readElement(decoder: CompositeDecoder, index: Int, builder: FloatArrayBuilder, checkIndex: Boolean) {
        // The value is appended, not stored at index, so elements land in the order they are
        // decoded.
        builder.append(decoder.decodeFloatElement(descriptor, index))
    }

    override fun collectionSize(content: FloatArray): Int = content.size

    override fun writeContent(encoder: CompositeEncoder, content: FloatArray, size: Int) {
        // size normally comes from collectionSize, so the whole array is written, with indices 0
        // to size-1.
        for (i in 0 until size) {
            encoder.encodeFloatElement(descriptor, i, content[i])
        }
    }

    override fun toBuilder(content: FloatArray): FloatArrayBuilder = FloatArrayBuilder(content)

    override fun empty(): FloatArray = floatArrayOf()
}
