// Stands in for Firebase Analytics' FirebaseAnalytics (firebase-analytics is not served): events go to the log.
package com.google.firebase.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import java.util.UUID

/** Logs the events to logcat while collection is on; the instance id is made once per install. */
class FirebaseAnalytics private constructor(private val context: Context) {

    private var collectionEnabled = true

    /** The id of this app install, kept in the stand-in's own preferences. */
    val firebaseInstanceId: String?
        get() {
            val prefs = context.getSharedPreferences("analytics_stand_in", Context.MODE_PRIVATE)
            return prefs.getString("instance_id", null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString("instance_id", it).apply() }
        }

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    fun logEvent(name: String, params: Bundle?) {
        // Any name is logged here; Firebase Analytics drops events with invalid names.
        if (collectionEnabled) Log.i("FirebaseAnalytics", "$name $params")
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics =
            instance ?: FirebaseAnalytics(context.applicationContext).also { instance = it }
    }
}
