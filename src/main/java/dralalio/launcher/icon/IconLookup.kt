package dralalio.launcher.icon

import android.graphics.drawable.Drawable
import dralalio.launcher.shortcut.Shortcut

/** An icon pack that also gives the icons of stored shortcuts. */
interface IconLookup {
    /**
     * Always returns a drawable; there is no null result for a missing icon.
     */
    fun getIcon(shortcut: Shortcut): Drawable
}
