package app.weather

import dralalio.launcher.scrollbar.SectionType

/**
 * The keys of the scrollbar's sections, which are also the stable ids of their header rows: each kind of section has
 * its own range above the ids of the items (a letter's key holds its character).
 */
object SectionKeys {
    /**
     * 7 shl 32 lies above the items' ids; a character's code fits in the low 32 bits.
     */
    private const val LETTERS = 7L shl 32

    fun keyOf(char: Char): Long = LETTERS or char.code.toLong()

    /**
     * Types start at 8 shl 32, past the letters; e.g. ordinal 2 gives 10 shl 32.
     */
    fun keyFor(type: SectionType): Long = (8L + type.ordinal) shl 32
}
