// Stands in for Firebase Remote Config's FirebaseRemoteConfigValue (firebase-config is not served).
package com.google.firebase.remoteconfig

/** A config value and where it came from ([FirebaseRemoteConfig.VALUE_SOURCE_REMOTE] for the server's). */
interface FirebaseRemoteConfigValue {
    val source: Int

    fun asLong(): Long

    fun asString(): String

    fun asBoolean(): Boolean
}
