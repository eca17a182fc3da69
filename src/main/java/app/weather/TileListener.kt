package app.weather

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** What a tile of the home list calls back: the list adapter binds its clicks and knows the row behind it. */
interface TileListener {
    /**
     * Sets the click handling of [view], a part of the tile shown by [holder].
     */
    fun bindClickListener(holder: HomeTileAdapter.TileViewHolder, view: View)

    /**
     * Sets the long-click handling of [view], a part of the tile shown by [holder].
     */
    fun bindLongClickListener(holder: HomeTileAdapter.TileViewHolder, view: View)

    /** The row that [holder] shows, null while it shows none. */
    fun getTileAt(holder: RecyclerView.ViewHolder): ListItem?

    /** A tile is dragged from [from] to [to]; false when the screen keeps it in place. */
    fun onTileMove(from: Int, to: Int): Boolean

    /** The tile [holder] was swiped away in [direction]. */
    fun onTileSwiped(holder: HomeTileAdapter.TileViewHolder, direction: Int)

    /** [item] was picked (checked / selected); true when the screen took it. */
    fun onTileSelected(item: ListItem): Boolean

    /** The tile [holder] is picked up to be dragged ([dragging]) or dropped. */
    fun onTileDragChanged(holder: HomeTileAdapter.TileViewHolder, dragging: Boolean)
}

/** The tiles' life in the list view, which [ItemBinder] reports to the adapter. */
interface TileCallbacks {
    /**
     * The tile's view entered the list view; the adapter may bind it to its row again.
     */
    fun onTileAttached(holder: HomeTileAdapter.TileViewHolder)

    /**
     * Takes any holder of the list view, not only the tiles.
     */
    fun onTileViewDetached(holder: RecyclerView.ViewHolder)

    /**
     * The holder is handed back for reuse and may then show another row.
     */
    fun onTileViewRecycled(holder: HomeTileAdapter.TileViewHolder)
}
