/*
 * Converts an Android SparseIntArray to and from a serialized map. The map's keys are the int keys
 * written as decimal strings, and its values are the ints. serialize walks the array by position
 * and writes alternating key and value elements. deserialize reads those elements back in pairs
 * and puts each pair into a fresh array. Both sides share one map descriptor, so a format sees an
 * ordinary string-to-int map.
 */
package dralalio.launcher.backend.model.common

import android.util.SparseIntArray
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@OptIn(InternalSerializationApi::class)
object SparseIntArraySerializer : KSerializer<SparseIntArray> {

    private val stringSerializer = String.serializer()
    private val intSerializer = Int.serializer()

    private val simpleName = SparseIntArray::class.java.simpleName

    /**
     * Declared as a MAP kind so formats treat the elements as key/value pairs rather than a list.
     */
    override val descriptor: SerialDescriptor =
            buildSerialDescriptor(simpleName, StructureKind.MAP) {
                // The map's key (0) and value (1) elements, which a format looks up.
                element("key", PrimitiveSerialDescriptor("$simpleName:key", PrimitiveKind.STRING))
                element("value", PrimitiveSerialDescriptor("$simpleName:value", PrimitiveKind.INT))
            }

    override fun deserialize(decoder: Decoder): SparseIntArray {
        val array = SparseIntArray()
        val input = decoder.beginStructure(descriptor)
        while (true) {
            val index = input.decodeElementIndex(descriptor)
            // An empty map ends the loop at once and yields an empty array.
            if (index == CompositeDecoder.DECODE_DONE) {
                break
            }
            val key = input.decodeSerializableElement(descriptor, index, stringSerializer)
            // A key's index is always followed by its value's index, so the value's index is
            // fetched here and each pass of the loop reads exactly one pair.
            val value = input.decodeSerializableElement(descriptor, input.decodeElementIndex(descriptor), intSerializer)
            // A key that is not a decimal integer makes toInt throw, and a repeated key overwrites
            // the earlier value, so the last one wins.
            array.put(key.toInt(), value)
        }
        input.endStructure(descriptor)
        return array
    }

    override fun serialize(encoder: Encoder, value: SparseIntArray) {
        // The element index runs over keys and values alike: for {3→9, 5→7} the elements are "3"
        // at 0, 9 at 1, "5" at 2 and 7 at 3.
        var index = 0
        // The size given is the number of pairs, not the number of elements.
        val output = encoder.beginCollection(descriptor, value.size())
        for (i in 0 until value.size()) {
            output.encodeSerializableElement(descriptor, index++, stringSerializer, value.keyAt(i).toString())
            output.encodeSerializableElement(descriptor, index++, intSerializer, value.valueAt(i))
        }
        output.endStructure(descriptor)
    }

}
