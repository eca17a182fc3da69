/*
 * Shows one icon resource as a list tile: the label and icon are bound into an ActionEntry holder,
 * and a click is passed to the provider as a selection. When the icon cannot be bound at once, it
 * is loaded in a coroutine.
 */
package dralalio.launcher.icon

import android.view.View
import app.weather.ActionEntry
import app.weather.HomeTileAdapter
import app.weather.ListItem
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.TextFormatter
import java.lang.ref.WeakReference
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class CustomIconHolder(
    app: LauncherContext,
    private val iconProvider: IconProvider,
    val item: IconResource
) : ListItem(app, 15) {
    /**
     * Built once from entryName split at camel-case boundaries, then reused on every later bind.
     */
    private val label: Lazy<CharSequence> =
        LauncherUtil.unsafeLazy { TextFormatter.splitCamelCase(item.entryName, false) }
    private val labelText: CharSequence get() = label.value

    override fun onBind(holder: HomeTileAdapter.TileViewHolder) {
        // Any other holder type makes require throw IllegalArgumentException.
        require(holder is ActionEntry)
        val icon = iconProvider.getIcon(item.resId)
        val e = holder

        e.titleView.text = labelText
        // A successful immediate bind means no load job is started.
        if (e.tryBindIcon(icon)) return

        // The holder is held weakly
        val holderRef = WeakReference(e)

        // The icon is set once it is loaded
        e.loadJob = scope.launch {
            val loaded = iconProvider.loadIcon(item.resId)
            // The result is dropped if loading returned null, the job was cancelled, or the holder
            // was already collected.
            if (loaded != null && isActive) holderRef.get()?.setIcon(loaded)
        }
    }

    override fun onClick(holder: HomeTileAdapter.TileViewHolder, view: View) {
        super.onClick(holder, view)
        iconProvider.selectItem(item)
    }
}
