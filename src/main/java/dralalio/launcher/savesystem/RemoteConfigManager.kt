/*
 * Wraps Firebase Remote Config. Construction initializes Firebase and takes the default instance,
 * fetchConfig fetches and activates server values, and each registered Task runs when activation
 * applied new ones. Getters return null unless a value came from the server, which leaves
 * fallbacks to callers. List getters split one comma-separated string.
 */
package dralalio.launcher.savesystem

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import common.ErrorReporter

class RemoteConfigManager(context: Context) {

    private val listeners: MutableCollection<Task> = mutableListOf()

    private val remoteConfig: FirebaseRemoteConfig = run {
        FirebaseApp.initializeApp(context)
        FirebaseRemoteConfig.getInstance()
    }

    fun fetchConfig() {
        remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful && task.result) {
                listeners.forEach(Task::execute)
            }
        }
    }

    fun getLong(key: String): Long? {
        return getRemoteValue(key)?.asLong()
    }

    fun getStringList(key: String, defaultValue: String? = null): List<String>? {
        val data = getString(key) ?: defaultValue
        return when {
            data == null -> null
            // An empty string yields an empty list, not a list holding one empty string.
            data.isEmpty() -> emptyList()
            else -> data.split(",")
        }
    }

    fun getIntList(key: String, defaultValue: String? = null): List<Int>? {
        val list = getStringList(key, defaultValue) ?: return null
        return if (list.isEmpty()) {
            emptyList()
        } else {
            try {
                // One bad entry voids the whole list: "1,x" is reported and returns null, and "1,
                // 2" also fails because split keeps the space.
                list.map(String::toInt)
            } catch (error: NumberFormatException) {
                ErrorReporter.report(error)
                null
            }
        }
    }

    // Only values that came from the server count; defaults and static values yield null.
    private fun getRemoteValue(key: String): FirebaseRemoteConfigValue? {
        val value = remoteConfig.getValue(key)
        return if (value.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) value else null
    }

    fun addListener(task: Task) {
        listeners.add(task)
    }

    fun getString(key: String): String? {
        return getRemoteValue(key)?.asString()
    }

    fun getBoolean(key: String): Boolean? {
        return getRemoteValue(key)?.asBoolean()
    }
}
