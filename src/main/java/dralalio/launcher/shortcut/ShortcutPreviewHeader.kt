/*
 * Builds a list row of view type 24 that shows an installed app's label and its user-badged icon.
 * The label, its normalized search key and the scrollbar section are all computed once in the
 * constructor. Binding sets the title right away, then loads and badges the icon on the IO
 * dispatcher and puts it into the row when it is ready.
 */
package dralalio.launcher.shortcut

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

import app.weather.ActionEntry
import app.weather.AppConfig
import app.weather.HomeTileAdapter
import app.weather.ListItem
import app.weather.SearchKeyNormalizer

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.IconGenerator
import dralalio.launcher.scrollbar.CharKey
import dralalio.launcher.scrollbar.ScrollbarSection

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShortcutPreviewHeader(
    app: LauncherContext,
    private val packageManager: PackageManager,
    private val applicationInfo: ApplicationInfo,
    val appKey: AppConfig,
    normalizer: SearchKeyNormalizer,
    private val iconFactory: IconGenerator,
) : ListItem(app, 24) {

    /**
     * Read once here, so a label change after construction is not picked up.
     */
    private val label: CharSequence = applicationInfo.loadLabel(packageManager)
    private val labelKey: String = normalizer.toSearchKey(label)
    private val scrollState: ScrollbarSection = CharKey(labelKey)

    override fun onBind(holder: HomeTileAdapter.TileViewHolder) {
        // Any other holder type throws ClassCastException.
        val entry = holder as ActionEntry
        // The coroutine keeps only a weak reference, so a long icon load does not keep the view
        // holder alive.
        val holderRef = WeakReference(entry)
        entry.titleView.text = label
        // The job is stored on the entry so it can be cancelled. Once it is cancelled, the
        // isActive check below stops the icon from being set.
        entry.loadJob = scope.launch {
            // Icon is loaded and badged off the main thread
            val icon = withContext(Dispatchers.IO) {
                iconFactory.toBadgedDrawable(
                    applicationInfo.loadIcon(packageManager),
                    appKey.user
                )
            }
            if (isActive) {
                holderRef.get()?.setIcon(icon)
            }
        }
    }

    fun isHeaderEnabled() = true

    /**
     * Scrollbar grouping uses the normalized label key, not the raw label.
     */
    override val section: ScrollbarSection get() = scrollState

    fun getLabelKey(): String = labelKey

}
