package dralalio.launcher.widget

import java.util.Comparator

// Orders widget groups by their title
class ItemComparator : Comparator<WidgetPreviewItem> {
    override fun compare(o1: WidgetPreviewItem, o2: WidgetPreviewItem): Int {
        // Null titles sort before all others, as compareValues orders them.
        return compareValues(o1.title, o2.title)
    }
}
