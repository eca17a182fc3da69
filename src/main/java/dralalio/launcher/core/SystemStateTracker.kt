/*
 * Tells whether the locale, the group-similar-letters setting or the SDK level changed since the
 * last saveState, by comparing a key built once per tracker with the one kept in prefs. The
 * companion keeps a database update time.
 */
package dralalio.launcher.core

import android.os.Build
import androidx.core.content.edit
import dralalio.launcher.util.FeatureFlags
import java.util.Locale

class SystemStateTracker(private val core: LauncherCore) {

    companion object {
        fun getLastUpdateTime(core: LauncherCore): Long {
            // A stored 0 counts as missing: the first call records and returns the current time.
            return core.prefs.getLong("dralalio.launcher.key.LAST_UPDATED_DB_TIME", 0L).takeIf { it != 0L } ?: recordUpdateTime(core)
        }

        fun recordUpdateTime(core: LauncherCore): Long {
            val now = System.currentTimeMillis()
            core.prefs.edit { putLong("dralalio.launcher.key.LAST_UPDATED_DB_TIME", now) }
            return now
        }
    }

    /**
     * Built once, so a setting changed later shows only in a new tracker; for example
     * "en_US-true-34-1".
     */
    private val stateKey: String = buildStateKey()

    private fun buildStateKey(): String {
        val locale = if (FeatureFlags.localeList) {
            core.appContext.resources.configuration.locales.toLanguageTags()
        } else {
            Locale.getDefault().toString()
        }
        val groupSimilarLetters = core.groupSimilarLetters.enabled

        return buildString {
            append(locale)
            append("-")
            append(groupSimilarLetters)
            append("-")
            append(Build.VERSION.SDK_INT)
            append("-")
            append(1)
        }
    }

    fun hasStateChanged(): Boolean = stateKey != core.prefs.getString("dralalio.launcher.key.SYSTEM_STATE", null)

    fun saveState() {
        if (!hasStateChanged()) return
        core.prefs.edit {
            putString("dralalio.launcher.key.SYSTEM_STATE", stateKey)
        }
    }

}
