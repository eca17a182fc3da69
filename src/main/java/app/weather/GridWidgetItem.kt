package app.weather

import android.graphics.drawable.Drawable
import android.os.Process
import dralalio.launcher.core.LauncherApplication2
import dralalio.launcher.scrollbar.ScrollbarSection

/**
 * A list entry that is no app but something the launcher does when it is clicked (start an intent, open the widget
 * previews); [type] tells the kinds apart. It has no icon of its own and is listed under [scrollbar].
 */
abstract class GridWidgetItem(launcher: LauncherApplication2, type: Int) : AppUsageRecord(
    launcher,
    AppConfig(launcher.appContext.packageName, Process.myUserHandle()),
    IconRecord(0, type),
) {
    open var scrollbar: ScrollbarSection = ScrollbarSection.noneSection
        protected set

    override fun getIcon(): Drawable? = null
}
