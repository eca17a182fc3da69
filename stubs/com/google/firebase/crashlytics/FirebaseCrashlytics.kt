// Stands in for Firebase Crashlytics' FirebaseCrashlytics (firebase-crashlytics is not served): reports nothing.
package com.google.firebase.crashlytics

/** Holds the collection switch; crashes are not sent anywhere. */
class FirebaseCrashlytics private constructor() {

    /**
     * Starts off here, unlike Crashlytics, which collects by default.
     */
    private var collectionEnabled = false

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
