package app.weather

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarController
import dralalio.launcher.scrollbar.ScrollbarHandle
import dralalio.launcher.scrollbar.ScrollbarView
import dralalio.launcher.ui.OverscrollHelper
import dralalio.launcher.ui.SearchBarPresenter
import dralalio.launcher.util.SlideItemAnimator
import dralalio.launcher.util.StatusBarGestureListener

/**
 * Binds the home list to the navigator's adapter: its layout (pulled past its ends it stretches, and the pull
 * from the top peeks the status bar), the drag and swipe of tiles, the side scrollbar, and the keyboard that a drag of
 * the search results puts away.
 */
class ItemBinder(
    private val launcher: LauncherContext,
    private val recyclerView: RecyclerView,
    private val scrollView: ScrollbarView,
    handle: ScrollbarHandle,
    private val searchBar: SearchBarPresenter,
) {
    private val context: Context = recyclerView.context
    private val adapter = launcher.screens.getAdapter()
    private val overscrollHelper = OverscrollHelper(scrollView)
    private val layoutManager = ListLayoutManager()
    private val itemTouchHelper = ItemTouchHelper(launcher.screens.getDragCallback())
    private val scrollbarController = ScrollbarController(launcher, scrollView, handle, recyclerView, this)
    private val gestureListener =
        StatusBarGestureListener(context, launcher.homeEvents, scrollView, launcher.screens, launcher.prefs)

    /**
     * The list starts out scrollable and unblocked, and [canScrollVertically] needs both flags in
     * that state.
     */
    private var intercepting = true
    private var blocked = false
    private var searchEnabled = false

    /**
     * This is kept in a field so that onDestroy removes the same instance. Attaches are reported
     * to the adapter; detaches are ignored.
     */
    private val attachListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            (recyclerView.getChildViewHolder(view) as? HomeTileAdapter.TileViewHolder)?.let { adapter.onTileAttached(it) }
        }

        override fun onChildViewDetachedFromWindow(view: View) = Unit
    }

    init {
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = SlideItemAnimator(context.resources.getDimension(R.dimen.material32))
        recyclerView.edgeEffectFactory = scrollView.createEdgeEffectFactory()
        // Rows draw into the padding from setInsets, so they scroll under the status bar and the
        // scrim instead of being cut off at the padding.
        recyclerView.clipToPadding = false
        recyclerView.adapter = adapter
        // A recycled tile view is handed back to the adapter.
        recyclerView.setRecyclerListener { holder ->
            (holder as? HomeTileAdapter.TileViewHolder)?.let(adapter::onTileViewRecycled)
        }
        recyclerView.addOnChildAttachStateChangeListener(attachListener)
        // The gesture listener takes raw touches and does not call performClick.
        @Suppress("ClickableViewAccessibility")
        recyclerView.setOnTouchListener(gestureListener)
        overscrollHelper.setListener(gestureListener)
        // onDragStart only works once the helper is attached here.
        itemTouchHelper.attachToRecyclerView(recyclerView)
        scrollView.setController(scrollbarController)
        searchBar.updateToolbarHeight()
    }

    fun getScrollbarController(): ScrollbarController = scrollbarController

    /** The list keeps clear of the status bar ([top]) and of the bottom scrim ([bottom]). */
    fun setInsets(top: Int, bottom: Int) {
        // setPadding requests a layout, so repeated insets with the same values skip it.
        if (recyclerView.paddingTop != top || recyclerView.paddingBottom != bottom) {
            recyclerView.setPadding(recyclerView.paddingLeft, top, recyclerView.paddingRight, bottom)
        }
    }

    /** While the search results are shown, a drag of the list puts the keyboard away. */
    fun setSearchEnabled(enabled: Boolean) {
        searchEnabled = enabled
    }

    /** Whether the list scrolls by touch; not while the scrollbar is dragged. */
    fun setIntercepting(intercepting: Boolean) {
        this.intercepting = intercepting
        // stopScroll ends a fling already running; canScrollVertically alone only refuses new
        // scrolls.
        if (!intercepting) recyclerView.stopScroll()
    }

    /** Keeps touches from the list while something else (a dialog, a drag) holds them. */
    fun setBlocked(blocked: Boolean) {
        this.blocked = blocked
        if (blocked) recyclerView.stopScroll()
    }

    fun scrollToTop() {
        recyclerView.stopScroll()
        // An offset of 0 puts the first row's top at the top padding, just below the status bar.
        layoutManager.scrollToPositionWithOffset(0, 0)
    }

    /** The list back at its top, the scrollbar released. */
    fun reset() {
        // Any scrollbar drag is released before the list jumps.
        scrollbarController.endDrag(false)
        scrollToTop()
    }

    fun getViewHolder(position: Int): HomeTileAdapter.TileViewHolder? =
        recyclerView.findViewHolderForAdapterPosition(position) as? HomeTileAdapter.TileViewHolder

    /** The view of the tile that shows [item], if it is on screen. */
    fun getItemView(item: AppUsageRecord): View? {
        val position = adapter.indexOfTile(item)
        // A negative index means no tile shows the item. A tile that is off screen also gives
        // null.
        if (position < 0) return null
        return recyclerView.findViewHolderForAdapterPosition(position)?.itemView
    }

    /** The drag handle of [holder] was touched: the tile follows the finger. */
    fun onDragStart(holder: HomeTileAdapter.TileViewHolder) {
        itemTouchHelper.startDrag(holder)
    }

    fun onDestroy() {
        scrollbarController.endDrag(false)
        // Detaching removes the helper's touch listener and decoration from the list.
        itemTouchHelper.attachToRecyclerView(null)
        recyclerView.removeOnChildAttachStateChangeListener(attachListener)
        recyclerView.setRecyclerListener(null)
        // The adapter lives on in the launcher's graph: it must not keep this activity's list.
        recyclerView.adapter = null
    }

    private fun hideKeyboard() {
        context.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(recyclerView.windowToken, 0)
    }

    // Scrolls go through the overscroll helper, which stretches the frame at the list's ends.
    private inner class ListLayoutManager : LinearLayoutManager(context), OverscrollHelper.ScrollConsumer {
        override fun canScrollVertically(): Boolean = intercepting && !blocked

        /**
         * Every scroll goes to the helper. It passes back through consumeScroll the part it does
         * not take as stretch, and the result is the pixels consumed.
         */
        override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int =
            overscrollHelper.consumeScroll(dy, recycler, state, this)

        /**
         * This must call super: calling the override would loop back into the helper.
         */
        override fun consumeScroll(scroll: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int =
            super.scrollVerticallyBy(scroll, recycler, state)

        override fun onScrollStateChanged(state: Int) {
            super.onScrollStateChanged(state)
            overscrollHelper.onScrollStateChanged(state)
            // The keyboard goes away only on a finger drag, not on flings or programmatic scrolls.
            if (state == RecyclerView.SCROLL_STATE_DRAGGING && searchEnabled) hideKeyboard()
        }
    }
}
