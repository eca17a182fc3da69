/*
 * Serializes BooleanArray for kotlinx.serialization as a list of booleans: writeContent encodes
 * the first size elements at indices 0 to size-1, while decoding appends each element read at an
 * index to a BooleanArrayBuilder, which toBuilder can seed from an existing array; empty supplies
 * a zero-length array.
 */
package app.weather

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder

internal object BooleanArraySerializer : PrimitiveArraySerializer<Boolean, BooleanArray, app.weather.BooleanArrayBuilder>(Boolean.serializer()),
    KSerializer<BooleanArray> {
    override fun readElement(decoder: CompositeDecoder, index: Int, builder: app.weather.BooleanArrayBuilder, checkIndex: Boolean) {
        builder.append(decoder.decodeBooleanElement(descriptor, index))
    }

    override fun collectionSize(content: BooleanArray): Int = content.size

    override fun writeContent(encoder: CompositeEncoder, content: BooleanArray, size: Int) {
        for (i in 0 until size)
            encoder.encodeBooleanElement(descriptor, i, content[i])
    }

    override fun toBuilder(content: BooleanArray): app.weather.BooleanArrayBuilder = app.weather.BooleanArrayBuilder(content)

    override fun empty(): BooleanArray = BooleanArray(0)
}
