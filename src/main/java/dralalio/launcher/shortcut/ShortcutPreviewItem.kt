package dralalio.launcher.shortcut

import android.view.View
import app.weather.ActionEntry
import app.weather.AppConfig
import app.weather.AppUsageRecord
import app.weather.HomeTileAdapter
import app.weather.ListItem
import dralalio.launcher.core.LauncherContext
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A shortcut config activity of app [appKey], listed under its [ShortcutPreviewHeader]: a tap starts it. */
class ShortcutPreviewItem(
    app: LauncherContext,
    private val item: AppUsageRecord,
    private val appKey: AppConfig,
) : ListItem(app, 25) {

    override fun onBind(holder: HomeTileAdapter.TileViewHolder) {
        val entry = holder as ActionEntry
        // A weak reference, so the pending load does not keep the holder alive.
        val holderRef = WeakReference(entry)
        entry.titleView.text = item.label
        entry.recordItem = item
        // The job is kept on the holder while the icon loads off the main thread.
        entry.loadJob = scope.launch {
            val icon = withContext(Dispatchers.IO) { item.getIconDrawable() }
            // A cancelled load never sets the icon.
            if (isActive) {
                holderRef.get()?.setIcon(icon)
            }
        }
    }

    override fun onClick(holder: HomeTileAdapter.TileViewHolder, view: View) {
        launcher.shortcutManager.pinItem(item)
    }

    /**
     * Two previews are the same when both the icon record and the app key match.
     */
    override fun isSameItem(other: ListItem): Boolean =
        other is ShortcutPreviewItem && other.item.iconRecord == item.iconRecord && other.appKey == appKey
}
