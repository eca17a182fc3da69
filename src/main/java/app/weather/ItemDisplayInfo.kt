/*
 * Holds the mutable display state of one item (title, label, icon, badge, grid span, visibility),
 * keyed by an immutable itemKey. Integer fields start at -1 and CharSequence fields at null or
 * empty until set. Several properties have private setters, so outside code can change them only
 * through copyFrom, which copies every display field from another instance but leaves itemKey
 * alone.
 */
package app.weather

import android.graphics.drawable.Drawable

abstract class ItemDisplayInfo(val itemKey: String) {
    var visible: Boolean = true
        private set

    var index: Int = -1

    var title: CharSequence? = null
    var subtitle: CharSequence? = null
        private set
    var label: CharSequence = ""

    var iconResource: Int = -1
    var icon: Drawable? = null
        private set
    var contentDescription: CharSequence? = null
        private set

    var badgeCount: Int = -1

    var spanX: Int = -1
        private set
    var spanY: Int = -1
        private set

    /**
     * The receiver keeps its own itemKey, so copying between items with different keys changes the
     * display but not the identity.
     */
    fun copyFrom(other: ItemDisplayInfo) {
        label = other.label
        index = other.index
        title = other.title
        badgeCount = other.badgeCount
        subtitle = other.subtitle
        spanX = other.spanX
        icon = other.icon
        iconResource = other.iconResource
        contentDescription = other.contentDescription
        spanY = other.spanY
        visible = other.visible
    }

    /**
     * Equality ignores every display field: two instances are equal only when they have the same
     * runtime class and the same itemKey, which keeps hashCode consistent.
     */
    override fun equals(o: Any?): Boolean {
        return if (o == null) false else (this === o
                || (javaClass == o.javaClass
                && itemKey == (o as ItemDisplayInfo).itemKey))
    }

    override fun hashCode(): Int {
        return itemKey.hashCode()
    }
}
