package app.weather

import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder

public object FloatArraySerializer : PrimitiveArraySerializer<Float, FloatArray, FloatArrayBuilder>
    (BuiltinSerializers.serializer(FloatTypeInfo.INSTANCE)), KSerializer<FloatArray> {

    override fun readElement(decoder: CompositeDecoder, index: Int, builder: FloatArrayBuilder, checkIndex: Boolean) {
        builder.append(decoder.aOo8GsCTp8Az9B4AMptBnBx(descriptor, index))
    }

    override fun collectionSize(content: FloatArray): Int = content.size

    override fun writeContent(encoder: CompositeEncoder, content: FloatArray, size: Int) {
        for (i in 0 until size) {
            encoder.encodeFloatElement(descriptor, i, content[i])
        }
    }

    override fun toBuilder(content: FloatArray): FloatArrayBuilder = FloatArrayBuilder(content)

    override fun empty(): FloatArray = floatArrayOf()
}
