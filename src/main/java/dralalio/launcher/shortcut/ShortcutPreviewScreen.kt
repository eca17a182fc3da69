/*
 * Builds the list for a screen of shortcut configuration activities grouped by app. On a
 * background dispatcher it reads records from the shortcut host and groups them by AppConfig into
 * AppGroup objects. Each group keeps up to eight records, and groups are emitted in label order,
 * header first, into a SectionManager after a toolbar-height spacer. The resulting items and
 * sections are then assigned back to the screen.
 */
package dralalio.launcher.shortcut

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import app.weather.AppConfig
import app.weather.AppUsageRecord
import app.weather.BaseInfoScreen
import app.weather.ListItem
import app.weather.ScreenConfig
import app.weather.SearchKeyNormalizer
import app.weather.SpacerItem
import app.weather.TitleState
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.IconGenerator
import dralalio.launcher.scrollbar.SectionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShortcutPreviewScreen(
    launcherApp: LauncherContext
) : BaseInfoScreen(launcherApp, config = ScreenConfig.SHORTCUT_PREVIEW) {

    override val titleState = TitleState(context.getText(R.string.pref_add_shortcut))

    val iconGenerator: IconGenerator = launcherApp.iconManager.iconGenerator

    val searchKeyNormalizer = SearchKeyNormalizer(launcherApp)

    val packageManager = launcherApp.appContext.packageManager

    /**
     * Opens settings and returns true so the caller treats the request as handled.
     */
    override fun returnToSettings(): Boolean {
        launcher.screens.openSettings()
        return true
    }

    override suspend fun updateHsiListAndScrollbarAsync() {
        // The grouping runs on Dispatchers.Default, and items and sections are assigned only after
        // withContext returns, back on the caller's context.
        val sectionManager = withContext(Dispatchers.Default) {
            val groups = HashMap<AppConfig, AppGroup>()

            for (record in launcher.shortcutHost.getShortcutConfigActivities(null, iconGenerator)) {
                val appConfig = record.config
                // Groups are keyed by AppConfig equality, so records from the same app share one
                // group. If a lookup fails, no entry is stored and the lookup repeats for that
                // app's next record.
                var group = groups[appConfig]
                if (group == null) {
                    // apps that are no longer installed are skipped
                    val applicationInfo = try {
                        packageManager.getApplicationInfo(appConfig.packageName, PackageManager.GET_META_DATA)
                    } catch (e: PackageManager.NameNotFoundException) {
                        null
                    }
                    if (applicationInfo != null) {
                        group = AppGroup(appConfig, applicationInfo)
                        groups[appConfig] = group
                    }
                }
                group?.addEntry(record)
            }

            val manager = SectionManager(launcher, 30)
            // The spacer is added before any group so the list starts below the toolbar.
            manager.addItem(SpacerItem(launcher, launcher.insetsHelper.toolbarHeight()))

            // HashMap iteration order is unspecified, so sorting by label key gives a stable
            // order.
            groups.values.sortedBy { it.appLabel }
                .forEach { group -> group.buildSectionItems().forEach(manager::addItem) }

            manager
        }
        items = sectionManager.items
        sections = sectionManager.sections
    }

    inner class AppGroup(
        private val appKey: AppConfig,
        private val applicationInfo: ApplicationInfo
    ) {
        private val header = ShortcutPreviewHeader(launcher, packageManager, applicationInfo, appKey, searchKeyNormalizer, iconGenerator)
        val appLabel = header.getLabelKey()
        private val items = ArrayList<AppUsageRecord>(8)

        // at most 8 shortcuts are kept per app
        fun addEntry(record: AppUsageRecord) {
            if (items.size < 8)
                items.add(record)
        }

        fun buildSectionItems(): List<ListItem> {
            // One slot is added for the header, so three shortcuts give four items with the header
            // first.
            val itemList = ArrayList<ListItem>(items.size + 1)
            itemList.add(header)
            for (item in items) {
                itemList.add(ShortcutPreviewItem(launcher, item, header.appKey))
            }
            return itemList
        }
    }

    companion object {
    }
}
