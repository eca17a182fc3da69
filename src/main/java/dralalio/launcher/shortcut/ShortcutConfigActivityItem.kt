/*
 * Wraps an activity that creates shortcuts as an app-usage record so it can appear in a list. The
 * abstract base builds the package and user config and an icon record from the target, and sets
 * the label once at construction. Two subclasses each supply getIcon: one reads label and icon
 * from an ActivityInfo for the calling process's user, the other from a LauncherActivityInfo at
 * the icon manager's density. Both pass the raw icon through decorateIcon, which badges it for the
 * target's user.
 */
package dralalio.launcher.shortcut

import android.content.pm.ActivityInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Process
import android.view.View
import app.weather.AppConfig
import app.weather.AppUsageRecord
import app.weather.IconRecord
import app.weather.ShortcutTarget
import app.weather.ListItem
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.icon.IconGenerator
import dralalio.launcher.scrollbar.ScrollbarSection

/** An activity that creates shortcuts (ACTION_CREATE_SHORTCUT), as Add shortcut lists it: picked, it is started for a new shortcut. */
abstract class ShortcutConfigActivityItem(launcher: LauncherCore, val componentKey: ShortcutTarget, label: CharSequence, id: Int, private val iconHelper: IconGenerator) :
        AppUsageRecord(
                launcher,
                AppConfig(componentKey.packageName, componentKey.user),
                IconRecord(id, 5),
        ) {

    init {
        initId(id, label)
    }

    fun initId(id: Int, label: CharSequence) {
        // A String label is kept as is, and any other CharSequence, such as a styled label from
        // loadLabel, is flattened with toString; the section is fixed to "#" with the none
        // scrollbar section.
        setLabels(if (label is String) label else label.toString(), null, "#", null, 0, ScrollbarSection.noneSection, 0, 0)
    }


    override fun onClick(launcher: LauncherContext, view: View?, item: ListItem, options: Bundle?) {
        // Items of this type cannot be opened by click, and every call throws.
        throw UnsupportedOperationException()
    }

    protected fun decorateIcon(drawable: Drawable): Drawable {
        // When the generator returns null, the unbadged drawable is returned instead, so this path
        // never yields null.
        return iconHelper.toBadgedDrawable(drawable, componentKey.user) ?: drawable
    }


    /**
     * The target user is always Process.myUserHandle(), so the badge follows the calling process's
     * user.
     */
    class ActivityShortcut(launcher: LauncherCore, private val activityInfo: ActivityInfo, private val packageManager: PackageManager, id: Int, iconHelper: IconGenerator)
        : ShortcutConfigActivityItem(
            launcher,
            ShortcutTarget(
                activityInfo.packageName,
                activityInfo.name,
                Process.myUserHandle()
            ),
            activityInfo.loadLabel(packageManager),
            id,
            iconHelper
        ) {
        override fun getIcon() = decorateIcon(activityInfo.loadIcon(packageManager))

    }


    class LauncherActivityShortcut(launcher: LauncherCore,
                                   val launcherActivityInfo: LauncherActivityInfo,
                                    id: Int,
                                    iconHelper: IconGenerator
    ) : ShortcutConfigActivityItem(
        launcher,
        ShortcutTarget(launcherActivityInfo),
        launcherActivityInfo.label,
        id,
        iconHelper
    ) {

        /**
         * The icon is loaded at the icon manager's density before it is badged.
         */
        override fun getIcon(): Drawable =
                decorateIcon(launcherActivityInfo.getIcon(launcher.iconManager.iconSizeDensity))
    }
}
