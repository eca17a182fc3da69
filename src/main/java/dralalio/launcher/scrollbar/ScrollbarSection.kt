/*
 * Base for scrollbar sections: each has a type, a key and a label, prints as its label and sorts
 * by its type's enum order.
 */
package dralalio.launcher.scrollbar

abstract class ScrollbarSection(val type: SectionType) : Comparable<ScrollbarSection> {

    abstract val key: Long
    abstract val label: CharSequence

    override fun compareTo(other: ScrollbarSection): Int {
        return type.ordinal - other.type.ordinal
    }

    override fun toString(): String {
        return label.toString()
    }

    companion object {
        val noneSection = NoneSection()
    }
}
