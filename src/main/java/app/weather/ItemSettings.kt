package app.weather

import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * The switches of the items' popup: whether it shows all of an item's shortcuts (Sesame's bundles with the app's own)
 * and whether a swipe on an app opens its swipe action.
 */
class ItemSettings(private val prefs: SharedPreferences) {

    /** One switch, kept in the preferences under [key]. */
    inner class Switch(private val key: String, private val default: Boolean) {
        /**
         * The value is read from the preferences on every call and is never cached, so a
         * setEnabled shows at once.
         */
        fun isEnabled(): Boolean = prefs.getBoolean(key, default)

        fun showAll(): Boolean = isEnabled()

        /**
         * edit applies asynchronously: the value in memory changes at once and the disk write
         * happens later.
         */
        fun setEnabled(enabled: Boolean) = prefs.edit { putBoolean(key, enabled) }
    }

    /**
     * Each call makes a new Switch. Switches with the same key share their state through the
     * preferences.
     */
    fun shortcuts(): Switch = Switch("dralalio.launcher.key.SHOW_ALL_SHORTCUTS", true)

    fun swipe(): Switch = Switch("dralalio.launcher.key.SWIPE_ACTIONS_ENABLED", false)
}
