/*
 * Wraps a locale list and an optional locale to decide whether Japanese or Chinese should be
 * preferred; the optional locale, or the system default when it is null, is checked before the
 * list is scanned. Equality, hash and text form rely on the list alone, so the optional locale
 * never affects them.
 */
package app.weather

import android.os.LocaleList
import java.util.Locale

class LocalePreference private constructor(val localeList: LocaleList, private val locale: Locale?) {

    private val localeOrDefault: Locale
        get() = locale ?: Locale.getDefault()

    // The first Japanese or Chinese entry of the list decides the preference
    val prefersJapanese: Boolean
        get() {
            // Example: with a null locale and a default of ja, this returns true even if the list
            // starts with zh.
            if (localeOrDefault.isJapanese) {
                return true
            }
            for (i in 0 until localeList.size()) {
                val locale = localeList[i]
                if (locale.isJapanese) {
                    return true
                } else if (locale.isChinese) {
                    return false
                }
            }
            return false
        }

    val prefersChinese: Boolean
        get() {
            if (localeOrDefault.isChinese) {
                return true
            }
            for (i in 0 until localeList.size()) {
                val locale = localeList[i]
                if (locale.isChinese) {
                    return true
                } else if (locale.isJapanese) {
                    return false
                }
            }
            return false
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is LocalePreference) {
            return false
        }
        return localeList == other.localeList
    }

    override fun hashCode(): Int {
        return localeList.hashCode()
    }

    override fun toString(): String {
        return localeList.toString()
    }

    companion object {

        private val Locale?.isJapanese: Boolean
            get() = this != null && "ja" == language

        private val Locale?.isChinese: Boolean
            get() = this != null && "zh" == language

        /**
         * Passes no locale, so both preference checks read Locale.getDefault() again at each call.
         */
        fun createDefault() = LocalePreference(LocaleList.getDefault(), null)
    }
}
