package dralalio.launcher.icon

import android.graphics.drawable.Drawable

/**
 * Wraps a drawable that is already loaded, with the item's package name used as its label.
 */
class DrawableIconEntry(val item: IconResource, val drawable: Drawable) : IconSource() {
    // Captured once at construction time
    override val label: String = item.packageName
}
