/*
 * Builds and shows the screen that lists installed widget providers, one entry per app package,
 * for adding a widget. The list is built off the main thread: providers are filtered, grouped by
 * package, turned into WidgetPreviewItem entries, sorted by title and placed after a
 * toolbar-height spacer in a SectionManager, whose items and sections become the screen's content.
 * goBack either returns to settings or, after a normal back, reopens the popup that was open when
 * the list was entered. Instances are only made through showPreview, which refuses to navigate in
 * safe mode.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import android.graphics.Point
import app.weather.ActionFallback
import app.weather.AppUsageRecord
import app.weather.BaseInfoScreen
import app.weather.DialogLauncher
import app.weather.ProviderFilter
import app.weather.ScreenConfig
import app.weather.SearchKeyNormalizer
import app.weather.SpacerItem
import app.weather.TitleState
import app.weather.ThemeUtils
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.SectionManager
import dralalio.launcher.util.LauncherUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The private constructor means every instance comes through showPreview, so the safe-mode check
 * always runs first.
 */
class PrimaryWidgetPreviewScreen private constructor(
    launcherApp: LauncherContext,
    val initialWidget: AppUsageRecord?,
    private val settingsMode: Boolean
) : BaseInfoScreen(launcherApp, ScreenConfig.WIDGET_PREVIEW_PRIMARY), WidgetHost.ScrollbarUpdater {

    override val titleState =
        TitleState(context.getText(launcher.widgetHost.addWidgetLabel))

    private val widgetManager: WidgetManager = launcher.widgetHost
    val minHeight =
        ThemeUtils.getDimensionPixelOffset(context, R.dimen.widget_preview_primary_min_height)
    val maxHeight =
        ThemeUtils.getDimensionPixelOffset(context, R.dimen.widget_preview_primary_max_height)
    val packageManager = context.packageManager
    val normalizer = SearchKeyNormalizer(launcher)
    val iconGenerator = launcher.iconManager.createIconGenerator()

    /** The item whose popup was open when the list was opened: its popup shows again when the list is left. */
    private val openedFrom = launcher.shortcutHelper.dialogModel?.item

    init {
        // Registered here and again in onAttachListeners, so this screen is the host's providers
        // listener from creation on and after each reattach.
        launcher.widgetHost.setProvidersListener(this)
    }

    /**
     * Always reports the back press as handled; in settings mode it opens settings instead of
     * running the base back step.
     */
    override fun goBack(): Boolean {
        if (settingsMode) {
            launcher.screens.openSettings()
        } else if (super.goBack()) {
            // The popup is reopened only when the list was not opened for a specific widget and
            // the base back step succeeded.
            if (initialWidget == null) {
                openedFrom?.let {
                    // The popup is anchored at the display centre, e.g. a 1080×2400 display gives
                    // the point (540, 1200).
                    val x = context.resources.displayMetrics.widthPixels / 2
                    val y = context.resources.displayMetrics.heightPixels / 2
                    DialogLauncher.show(launcher, Point(x, y), it)
                }
            }
        }

        return true
    }

    override suspend fun updateHsiListAndScrollbarAsync() {
        val sectionManager = withContext(Dispatchers.IO) {
            val providers = widgetManager.getInstalledProviders()
            val map = HashMap<String, MutableList<AppWidgetProviderInfo>>()
            val primaryItems = arrayListOf<WidgetPreviewItem>()
            val emui = LauncherUtil.isEmui()
            // Providers are grouped by package name, so an app with three widget providers becomes
            // one list entry holding all three.
            for (provider in providers) {
                // On EMUI, Huawei's own and some system widgets are left out
                if (ProviderFilter.isHidden(provider) ||
                    emui && (provider.provider.packageName.contains("huawei", ignoreCase = true)
                            || excludedPackages.contains(provider.provider.packageName))
                ) {
                    continue
                }

                val key = provider.provider.packageName
                map.getOrPut(key) { arrayListOf() }.add(provider)
            }

            for ((key, previews) in map) {
                val info = LauncherUtil.getApplicationInfo(packageManager, key)

                // Packages whose ApplicationInfo can't be resolved are dropped along with all
                // their providers.
                if (info != null) {
                    primaryItems += WidgetPreviewItem(
                        launcher,
                        this@PrimaryWidgetPreviewScreen,
                        info,
                        previews,
                        iconGenerator
                    )
                }
            }

            // Capacity is one more than the entries because a spacer of toolbar height goes first,
            // keeping the first entry clear of the toolbar.
            val sectionManager = SectionManager(launcher, primaryItems.size + 1)
            sectionManager.addItem(SpacerItem(launcher, launcher.insetsHelper.toolbarHeight()))

            for (item in primaryItems.sortedWith(ItemComparator())) {
                sectionManager.addItem(item)
            }

            sectionManager
        }

        // A size of one or less means every provider was filtered out or unresolved;
        // ActionFallback is invoked, but the spacer-only list is still assigned below.
        if (sectionManager.items.size <= 1) { // the spacer alone
            ActionFallback.showFallback(launcher.context)
        }

        // Assigned after withContext returns, so the screen's content is replaced outside the IO
        // dispatcher.
        items = sectionManager.items
        sections = sectionManager.sections
    }

    override fun onAttachListeners() {
        super.onAttachListeners()
        launcher.widgetHost.setProvidersListener(this)
    }

    override fun onRelease() {
        releaseResources()
    }

    companion object {
        private val excludedPackages = arrayOf(
            "com.android.systemui",
            "com.android.gallery3d",
            "com.android.mediacenter",
            "com.android.settings"
        )

        /**
         * Returns true only when the screen was opened; in safe mode nothing is opened,
         * ActionFallback is invoked and false is returned.
         */
        fun showPreview(
            launcher: LauncherContext,
            initialWidget: AppUsageRecord? = null,
            settingsMode: Boolean = false
        ): Boolean {
            val ctx = launcher.context

            if (ctx.packageManager.isSafeMode) {
                ActionFallback.showFallback(ctx)
            } else {
                launcher.screens.navigateTo(
                    PrimaryWidgetPreviewScreen(launcher, initialWidget, settingsMode)
                )
                return true
            }

            return false
        }
    }
}
