/*
 * Represents an alphabet-type scrollbar section for one character, taken from the start of the
 * given sequence and used as the label. Sections order first by the base comparison, then by
 * character.
 */
package dralalio.launcher.scrollbar

import app.weather.SectionKeys

class CharKey(sequence: CharSequence) : ScrollbarSection(SectionType.ALPHABET) {
    /**
     * An empty sequence yields the char with code 0.
     */
    private val char: Char = sequence.firstOrNull() ?: 0.toChar()
    val string: String = char.toString()
    override val key: Long
        get() = SectionKeys.keyOf(char)
    override val label: CharSequence
        get() = string

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CharKey) {
            return false
        }
        return char == other.char
    }

    override fun hashCode(): Int {
        return super.hashCode() * 31 + char.code
    }

    override fun compareTo(other: ScrollbarSection): Int {
        val typeCompare = super.compareTo(other)
        if (typeCompare != 0) {
            return typeCompare
        }
        require(other is CharKey)
        return char.compareTo(other.char)
    }
}
