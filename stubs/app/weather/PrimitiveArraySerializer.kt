// Stands in for kotlinx.serialization.internal.PrimitiveArraySerializer, which kotlinx-serialization-core keeps internal.
@file:OptIn(SealedSerializationApi::class)

package app.weather

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Encoder

/** Serializer of a primitive array: elements are read into a [PrimitiveArrayBuilder] and written without boxing. */
internal abstract class PrimitiveArraySerializer<Element, Array, Builder : PrimitiveArrayBuilder<Array>>(
    primitiveSerializer: KSerializer<Element>
) : CollectionSerializer<Element, Array, Builder>() {

    // A list of the primitive, named like kotlinx's own ("kotlin.BooleanArray").
    final override val descriptor: SerialDescriptor = object : SerialDescriptor by ListSerializer(primitiveSerializer).descriptor {
        override val serialName: String = "${primitiveSerializer.descriptor.serialName}Array"
    }

    protected abstract fun empty(): Array

    protected abstract fun writeContent(encoder: CompositeEncoder, content: Array, size: Int)

    final override fun builder(): Builder = toBuilder(empty())

    final override fun builderSize(builder: Builder): Int = builder.position

    final override fun toResult(builder: Builder): Array = builder.build()

    final override fun checkCapacity(builder: Builder, size: Int) = builder.ensureCapacity(size)

    final override fun collectionIterator(collection: Array): Iterator<Element> =
        error("This method lead to boxing and must not be used, use writeContent instead")

    final override fun readAll(decoder: CompositeDecoder, builder: Builder, startIndex: Int, size: Int) {
        require(size >= 0) { "Size must be known in advance when using READ_ALL" }
        for (index in 0 until size) readElement(decoder, startIndex + index, builder, checkIndex = false)
    }

    final override fun serialize(encoder: Encoder, value: Array) {
        val size = collectionSize(value)
        val composite = encoder.beginCollection(descriptor, size)
        writeContent(composite, value, size)
        composite.endStructure(descriptor)
    }
}
