package app.weather

import dralalio.launcher.core.LauncherCore
import dralalio.launcher.util.FeatureFlags
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern

class SearchKeyNormalizer(core: LauncherCore) {
    private val normalizerProvider by lazy {
        if (FeatureFlags.useTransliteration) TransliteratingNormalizer()
        else PlainNormalizer()
    }
    private val normalizer get() = normalizerProvider

    fun toSearchKey(cs: CharSequence?, addSortKey: Boolean = true): String {
        if (cs.isNullOrEmpty()) {
            return SEARCH_KEY_ROOT
        }
        val withFlatAccents = cs.toString().uppercase(Locale.ROOT)
        if (withFlatAccents.all { it.isAsciiLetter() }) {
            return withFlatAccents
        }
        val normalized = diacriticsPattern.matcher(
            Normalizer.normalize(withFlatAccents, Normalizer.Form.NFKD)
        ).replaceAll("")
        if (normalized.isEmpty()) {
            return SEARCH_KEY_ROOT
        }
        if (addSortKey) {
            val sortKey = buildSortKey(normalized, withFlatAccents)
            return when {
                sortKey.isEmpty() -> SEARCH_KEY_ROOT + normalized
                sortKey.codePointAt(0) != normalized.codePointAt(0) -> sortKey + normalized
                else -> normalized
            }
        } else return normalized
    }

    private val fallbackEnabled = core.groupSimilarLetters.enabled
    private fun buildSortKey(charsSk: String, chars: CharSequence): String {
        if (fallbackEnabled) {
            val fallbackKey = firstCharKey(charsSk)
            if (fallbackKey != null) return fallbackKey
            return firstCharKey(normalizer.sortKey(charsSk)) ?: SEARCH_KEY_ROOT
        } else {
            val normalized = diacriticsPattern.matcher(
                Normalizer.normalize(chars, Normalizer.Form.NFKC)
            ).replaceAll("")
            val firstCharKey = firstCharKey(normalized)
            if (firstCharKey != null) return firstCharKey
            if (normalized.isEmpty()) return SEARCH_KEY_ROOT
            val first = normalized.codePointAt(0).takeIf { it != charsSk.codePointAt(0) }
            if (first != null) {
                return codePointString(normalized, 0)
            }
            return SEARCH_KEY_ROOT
        }
    }

    private fun firstCharKey(normalized: CharSequence): String? {
        if (normalized.isEmpty()) return SEARCH_KEY_ROOT
        if (normalized[0].isHighSurrogate() && normalized.length > 1) return null
        val firstChar = normalized.firstChar()
        return when {
            firstChar.isAsciiLetter() -> firstChar.toString()
            firstChar.isDigit() -> SEARCH_KEY_ROOT
            else -> null
        }
    }

    companion object {
        private const val SEARCH_KEY_ROOT = "#"
        private val diacriticsPattern = Pattern.compile("[\\p{InCombiningDiacriticalMarks}\\s]+")
    }
}
