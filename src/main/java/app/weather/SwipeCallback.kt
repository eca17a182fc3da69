package app.weather

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drags and swipes on the home list: a tile is dragged from its handle ([ItemBinder.onDragStart]) and swiped away when
 * its row allows it (flag 2) and the tile does.
 */
class SwipeCallback(dragDirs: Int, swipeDirs: Int, private val listener: TileListener) :
    ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    /**
     * Drags start only from a tile's handle, never on long press.
     */
    override fun isLongPressDragEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // With no tile, or a foreign holder, the row can be neither dragged nor swiped.
        val tile = listener.getTileAt(viewHolder) ?: return 0
        val holder = viewHolder as? HomeTileAdapter.TileViewHolder ?: return 0
        // A swipe needs both the row's flag 2 and the holder's consent.
        val swipe = if (tile.flags and 2 != 0 && holder.isSwipeable()) ItemTouchHelper.START or ItemTouchHelper.END else 0
        // Every tile may be dragged up or down.
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, swipe)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = listener.onTileMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Only TileViewHolders get swipe flags, so this cast holds.
        listener.onTileSwiped(viewHolder as HomeTileAdapter.TileViewHolder, direction)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // Only the start of a drag is reported; swipes and the idle state return here.
        if (viewHolder !is HomeTileAdapter.TileViewHolder || actionState != ItemTouchHelper.ACTION_STATE_DRAG) return
        listener.getTileAt(viewHolder)?.let { listener.onTileSelected(it) }
        listener.onTileDragChanged(viewHolder, true)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // Ends the drag state set in onSelectedChanged; it runs after swipes too.
        if (viewHolder is HomeTileAdapter.TileViewHolder) listener.onTileDragChanged(viewHolder, false)
        (listener as? TileCallbacks)?.onTileViewDetached(viewHolder)
    }
}
