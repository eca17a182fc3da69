/*
 * Adapts a platform ShortcutInfo to AppShortcutInfo, and most getters forward the matching
 * ShortcutInfo field unchanged. Icons come from the ShortcutHost at the density the caller asks
 * for. The user serial is resolved through the launcher's user helper. Visibility is a local flag
 * that starts as true and has no setter in this class.
 */
package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Drawable
import app.weather.ShortcutHost
import dralalio.launcher.core.LauncherCore

class ShortcutInfoItem(private val launcher: LauncherCore, private val iconLoader: ShortcutHost, private val shortcutInfo: ShortcutInfo) : AppShortcutInfo {

    private var visible = true


    init {

        shortcutInfo.extras
    }

    override fun getShortLabel(): CharSequence? {
        return shortcutInfo.shortLabel
    }

    override fun getLastUpdated(): Long {
        return shortcutInfo.lastChangedTimestamp
    }

    override fun getId(): String {
        return shortcutInfo.id
    }

    override fun getIcon(density: Int): Drawable? {
        return iconLoader.getShortcutIcon(shortcutInfo, density)
    }

    override fun isPinned(): Boolean {
        return shortcutInfo.isPinned
    }

    override fun getLabel(): String {
        // Uses the interface's own label logic instead of a ShortcutInfo field.
        return super.getLabel()
    }

    override fun isDeclared(): Boolean {
        return shortcutInfo.isDeclaredInManifest
    }

    override fun getPackageName(): String {
        return shortcutInfo.getPackage()
    }

    override fun isVisible(): Boolean {
        return visible
    }

    override fun getLongLabel(): CharSequence? {
        return shortcutInfo.longLabel
    }

    override fun isDynamic(): Boolean {
        return shortcutInfo.isDynamic
    }

    override fun isEnabled(): Boolean {
        return shortcutInfo.isEnabled
    }

    override fun getRank(): Int {
        return shortcutInfo.rank
    }

    override fun getCategories(): Set<String> {
        val categories: Set<String>? = shortcutInfo.categories
        // A null category set from the platform becomes an empty set, so callers never receive
        // null.
        return if (categories == null) emptySet() else categories
    }

    override fun getActivity(): ComponentName? {
        return shortcutInfo.getActivity()
    }

    override fun getDescription(): CharSequence? {
        // The description is taken from the shortcut's disabled message, not from its long label.
        return shortcutInfo.disabledMessage
    }

    override fun getUserSerial(): Long {
        // Maps the shortcut's UserHandle to a serial number through the launcher's user helper.
        return launcher.userHelper.getUserSerial(shortcutInfo.getUserHandle())
    }

    override fun getIntents(): Array<Intent?> {
        // Always returns an empty array, and the shortcut's own intents are not read.
        return arrayOf()
    }
}
