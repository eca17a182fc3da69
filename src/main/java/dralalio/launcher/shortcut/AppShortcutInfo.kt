package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

/** An app shortcut as the system (ShortcutInfoItem), an app's manifest (ShortcutInfoImpl) or a stored row (SimpleShortcut) gives it. */
interface AppShortcutInfo {
    /**
     * Entries may be null; createEntity drops them.
     */
    fun getIntents(): Array<Intent?>
    fun getPackageName(): String
    fun getId(): String
    fun getRank(): Int

    // Short label if present, otherwise the long label, otherwise an empty string.
    fun getLabel(): String {
        val shortLabel = getShortLabel()
        if (shortLabel != null) return shortLabel.toString()

        val longLabel = getLongLabel()
        if (longLabel != null) return longLabel.toString()

        return ""
    }

    fun getShortLabel(): CharSequence?
    fun getLongLabel(): CharSequence?
    fun getCategories(): Set<String>
    /**
     * Null when the shortcut belongs to no activity.
     */
    fun getActivity(): ComponentName?
    fun getDescription(): CharSequence?
    fun getIcon(density: Int): Drawable?
    fun getLastUpdated(): Long
    /**
     * The serial of the profile that owns the shortcut; the user column of the Shortcut table
     * holds this value.
     */
    fun getUserSerial(): Long
    fun isDynamic(): Boolean
    fun isDeclared(): Boolean
    fun isEnabled(): Boolean
    fun isVisible(): Boolean
    fun isPinned(): Boolean
}
