package app.weather

import kotlinx.serialization.descriptors.SerialDescriptor

// Map descriptor registered under the LinkedHashMap serial name.
class LinkedHashMapSerializer(
    keyDescriptor: SerialDescriptor,
    valueDescriptor: SerialDescriptor
) : BaseMapDescriptor("kotlin.collections.LinkedHashMap", keyDescriptor, valueDescriptor)
