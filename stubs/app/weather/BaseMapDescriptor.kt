// Stands in for kotlinx.serialization.internal.MapLikeDescriptor, which kotlinx-serialization-core keeps internal.
@file:OptIn(ExperimentalSerializationApi::class, SealedSerializationApi::class)

package app.weather

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.mapSerialDescriptor

/** Descriptor of a map of [keyDescriptor] to [valueDescriptor], under [serialName]. */
abstract class BaseMapDescriptor(
    override val serialName: String,
    keyDescriptor: SerialDescriptor,
    valueDescriptor: SerialDescriptor
) : SerialDescriptor by mapSerialDescriptor(keyDescriptor, valueDescriptor)
