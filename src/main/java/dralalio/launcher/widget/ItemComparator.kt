package dralalio.launcher.widget

import java.util.Comparator

// Orders widget groups by their title
class ItemComparator : Comparator<WidgetItem2> {
    override fun compare(o1: WidgetItem2, o2: WidgetItem2): Int {
        return compareValues(o1.title, o2.title)
    }
}
