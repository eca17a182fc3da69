// Stands in for Firebase Remote Config's FirebaseRemoteConfig (firebase-config is not served): no remote values here.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** A config with no server: a fetch activates nothing, and every value is the static default. */
class FirebaseRemoteConfig private constructor() {

    /** Completes at once with false: no fetched values were activated. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getValue(key: String): FirebaseRemoteConfigValue = StaticValue

    private object StaticValue : FirebaseRemoteConfigValue {
        override val source: Int get() = VALUE_SOURCE_STATIC
        override fun asLong(): Long = 0L
        override fun asString(): String = ""
        override fun asBoolean(): Boolean = false
    }

    companion object {
        const val VALUE_SOURCE_STATIC = 0
        const val VALUE_SOURCE_REMOTE = 2

        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
