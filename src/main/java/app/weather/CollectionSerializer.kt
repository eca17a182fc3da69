/*
 * Deserializes a collection by filling a mutable builder from a decoder, while subclasses supply
 * the builder type, the element reading and the final conversion. merge starts either from an
 * empty builder or from a copy of an existing collection, then appends the decoded elements after
 * what is already there.
 */
package app.weather

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder

@OptIn(ExperimentalSerializationApi::class)
internal sealed class CollectionSerializer<Element, Collection, Builder : Any> : KSerializer<Collection> {
    protected abstract fun collectionSize(collection: Collection): Int

    protected abstract fun collectionIterator(collection: Collection): Iterator<Element>

    protected abstract fun builder(): Builder

    protected abstract fun builderSize(builder: Builder): Int

    protected abstract fun toBuilder(collection: Collection): Builder

    protected abstract fun checkCapacity(builder: Builder, size: Int)

    protected abstract fun readElement(decoder: CompositeDecoder, index: Int, builder: Builder, checkIndex: Boolean = true)

    protected abstract fun readAll(decoder: CompositeDecoder, builder: Builder, startIndex: Int, size: Int)

    protected abstract fun toResult(builder: Builder): Collection

    private fun CompositeDecoder.readSize(builder: Builder): Int {
        val size = decodeCollectionSize(descriptor)
        checkCapacity(builder, size)
        return size
    }

    fun merge(decoder: Decoder, old: Collection?): Collection {
        val builder = old?.let { toBuilder(it) } ?: builder()
        // Decoded indices are shifted by this count. Merging 2 decoded elements into an old
        // collection of 3 writes them at indices 3 and 4.
        val startIndex = builderSize(builder)

        val compositeDecoder = decoder.beginStructure(descriptor)
        // Sequential decoding reads the size first and then every element in one call. Otherwise
        // elements arrive one index at a time until DECODE_DONE.
        if (compositeDecoder.decodeSequentially()) {
            readAll(compositeDecoder, builder, startIndex, compositeDecoder.readSize(builder))
        } else {
            while (true) {
                val index = compositeDecoder.decodeElementIndex(descriptor)
                if (index == CompositeDecoder.DECODE_DONE) break
                readElement(compositeDecoder, startIndex + index, builder)
            }
        }

        compositeDecoder.endStructure(descriptor)
        return toResult(builder)
    }

    override fun deserialize(decoder: Decoder): Collection = merge(decoder, null)

}
