package app.weather

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarSection
import dralalio.launcher.util.GoogleAssistantLauncher

/**
 * One of the launcher's own entries in its lists, no installed app or shortcut: [id] tells which (2 opens the Google
 * feed, the FAB's swipe by default; 10 starts an intent, 11 lists an app's widgets). Its key is of type 4.
 */
open class GridWidgetItem(launcher: LauncherContext, val id: Int) : AppUsageRecord(
    launcher,
    AppConfig(launcher.appContext.packageName, launcher.userHelper.getCurrentUser()),
    IconRecord(id, 4)
) {
    /** The section of the side scrollbar that the entry is listed under. */
    open var scrollbarSection: ScrollbarSection = section
        /**
         * Only subclasses reassign the section.
         */
        protected set

    /**
     * Only the feed entry has its own icon. Every other id gets the fallback. With key type 4,
     * FEED packs to 2 shl 3 or 4 = 20.
     */
    open fun getIconResId(): Int = if (id == FEED) R.drawable.ic_google else R.drawable.ic_fab_fallback

    override fun getIcon(): Drawable? = ContextCompat.getDrawable(context, getIconResId())

    override fun onClick(launcher: LauncherContext, view: View?, item: ListItem, options: Bundle?) =
        launchWithBounds(launcher, null, options)

    override fun launchWithBounds(launcher: LauncherContext, bounds: Rect?, options: Bundle?) {
        // Only FEED opens anything. Other ids do nothing here unless a subclass overrides this.
        if (id == FEED) GoogleAssistantLauncher.openDiscover(context)
    }

    companion object {
        const val FEED = 2
    }
}
