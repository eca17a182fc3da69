package app.weather

import android.icu.text.Transliterator

/** Turns a label into the characters it is sorted under. */
interface SortKeyNormalizer {
    fun sortKey(label: String): CharSequence
}

/** Labels are sorted under their own characters. */
class PlainNormalizer : SortKeyNormalizer {
    override fun sortKey(label: String): CharSequence = label
}

/** Labels in other scripts are sorted under their Latin transliteration (Android 10 and later). */
class TransliteratingNormalizer : SortKeyNormalizer {
    /**
     * Any script to Latin, accents stripped to ASCII, then upper-cased: e.g. "é" sorts as "E".
     */
    private val transliterator = Transliterator.getInstance("Any-Latin; Latin-ASCII; Upper")

    override fun sortKey(label: String): CharSequence = transliterator.transliterate(label)
}

/**
 * Only ASCII letters; accented and other-script letters give false.
 */
fun Char.isAsciiLetter(): Boolean = this in 'A'..'Z' || this in 'a'..'z'

/** The first character, or a space for an empty text. */
fun CharSequence.firstChar(): Char = if (isEmpty()) ' ' else this[0]

/** The whole code point at [index] of [text], surrogate pairs included. */
fun codePointString(text: String, index: Int): String = String(Character.toChars(text.codePointAt(index)))
