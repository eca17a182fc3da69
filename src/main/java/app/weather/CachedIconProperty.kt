/*
 * Exposes a WidgetItem's cachedIcon as a bound zero-argument property reference. Each get() casts
 * the receiver back and reads the icon's current value.
 */
package app.weather

import dralalio.launcher.widget.WidgetItem
import kotlin.jvm.internal.PropertyReference0Impl

/**
 * Property reference to [WidgetItem.cachedIcon].
 */
class CachedIconProperty(
    wd: WidgetItem
) : PropertyReference0Impl(
    wd,
    WidgetItem::class.java,
    "cachedIcon",
    "getCachedIcon()Landroid/graphics/drawable/Drawable;",
    0
) {
    override fun get(): Any? {
        return (receiver as WidgetItem).cachedIcon
    }
}
