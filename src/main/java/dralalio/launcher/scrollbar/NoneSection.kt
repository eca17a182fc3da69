/*
 * Placeholder section for the NONE type; every NoneSection equals every other, and its hash comes
 * from its fixed key.
 */
package dralalio.launcher.scrollbar

class NoneSection : ScrollbarSection(SectionType.NONE) {
    override val key: Long = 25769803776L
    override val label: CharSequence = "NONE"
    override fun equals(other: Any?): Boolean {
        return (other is NoneSection) || super.equals(other)
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }
}
