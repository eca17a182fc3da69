package app.weather

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.NotificationListItem

/** The rows of an item's popup: its notifications first, then its shortcuts and actions ([rows]). */
class ActionsAdapter(private val core: LauncherContext, items: List<ListItem>) :
    RecyclerView.Adapter<HomeTileAdapter.TileViewHolder>(), TileListener {

    private val notifications = ArrayList<ListItem>()
    private val rows = ArrayList(items)
    private var componentMode = false

    private fun tiles(): List<ListItem> = notifications + rows

    /** The popup is an app's (a component's): it closes once the app has no notifications left. */
    fun enableComponentMode() {
        componentMode = true
    }

    fun isComponentMode(): Boolean = componentMode

    fun setNotifications(list: List<NotificationListItem>) {
        notifications.clear()
        notifications.addAll(list)
        notifyDataSetChanged()
    }

    fun setRows(list: List<ListItem>) {
        rows.clear()
        rows.addAll(list)
        notifyDataSetChanged()
    }

    /** Shows [row] (a notification expanded) at the top. */
    fun insertItem(row: NotificationListItem) {
        notifications.add(0, row)
        notifyItemInserted(0)
    }

    fun removeAt(position: Int) {
        if (position < notifications.size) {
            notifications.removeAt(position)
        } else if (position - notifications.size < rows.size) {
            rows.removeAt(position - notifications.size)
        } else {
            return
        }
        notifyItemRemoved(position)
    }

    override fun getItemCount(): Int = notifications.size + rows.size

    override fun getItemViewType(position: Int): Int = tiles()[position].viewType()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeTileAdapter.TileViewHolder =
        HomeTileAdapter.createTile(core, this, parent, viewType)

    override fun onBindViewHolder(holder: HomeTileAdapter.TileViewHolder, position: Int) {
        tiles()[position].onBind(holder)
    }

    override fun bindClickListener(holder: HomeTileAdapter.TileViewHolder, view: View) = view.setOnClickListener {
        getTileAt(holder)?.onClick(holder, it)
    }

    override fun bindLongClickListener(holder: HomeTileAdapter.TileViewHolder, view: View) = view.setOnLongClickListener {
        getTileAt(holder)?.onLongClick(holder, it) ?: false
    }

    override fun getTileAt(holder: RecyclerView.ViewHolder): ListItem? =
        tiles().getOrNull(holder.bindingAdapterPosition)

    override fun onTileMove(from: Int, to: Int): Boolean = false

    override fun onTileMoved(holder: HomeTileAdapter.TileViewHolder, direction: Int) {
        val position = holder.bindingAdapterPosition
        tiles().getOrNull(position)?.onMoved(position, direction)
    }

    override fun onTileSelected(item: ListItem): Boolean = false

    override fun updateTileIcon(holder: HomeTileAdapter.TileViewHolder, enabled: Boolean) {}
}
