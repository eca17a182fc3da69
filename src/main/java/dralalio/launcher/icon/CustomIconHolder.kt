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
    private val repository: IconProvider,
    val item: IconResource
) : ListItem(app, 15) {
    private val label: Lazy<CharSequence> =
        LauncherUtil.unsafeLazy { TextFormatter.splitCamelCase(item.entryName, false) }
    private val labelText: CharSequence get() = label.value

    override fun onBind(holder: HomeTileAdapter.TileViewHolder) {
        require(holder is ActionEntry)
        val icon = repository.getIcon(item.resId)
        val e = holder as ActionEntry

        e.titleView.text = labelText
        if (e.tryBindIcon(icon)) return

        // ViewHolder を弱参照で保持
        val holderRef = java.lang.ref.WeakReference(e)

        // ロード後にアイコンを差し替え
        e.loadJob = scope.launch {
            val loaded = repository.loadIcon(item.resId)
            if (loaded != null && isActive) holderRef.get()?.setIcon(loaded)
        }
    }

    override fun onClick(holder: HomeTileAdapter.TileViewHolder, view: View) {
        super.onClick(holder, view)
        repository.selectItem(item)
    }
}
