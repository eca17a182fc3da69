package app.weather

import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.NO_POSITION
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.applyAdaptiveShape
import dralalio.launcher.icon.setBackground
import dralalio.launcher.notification.ChildNotificationItem
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.widget.WidgetPreviewTile
import dralalio.launcher.widget.WidgetTile
import com.google.android.material.chip.ChipGroup
import java.io.Serializable

class HomeTileAdapter(private val core: LauncherContext) : 
    RecyclerView.Adapter<HomeTileAdapter.TileViewHolder>(), TileCallbacks, Serializable, TileListener {
    init {
        setHasStableIds(true)
    }

    private var tiles: List<ListItem> = emptyList()
    
    fun setTiles(newTiles: List<ListItem>, animate: Boolean) {
        when {
            tiles.isEmpty() -> {
                tiles = newTiles
                notifyTilesInserted()
            }
            animate -> {
                notifyTilesRemoved()
                tiles = newTiles
                notifyTilesInserted()
            }
            else -> {
                val diff = DiffUtil.calculateDiff(TileDiffCallback(tiles, newTiles))
                tiles = newTiles
                diff.dispatchUpdatesTo(this)
            }
        }
    }

    private fun notifyTilesInserted() = notifyItemRangeInserted(0, tiles.size)

    private fun notifyTilesRemoved() = notifyItemRangeRemoved(0, tiles.size)

    fun notifyTilesChanged() = notifyItemRangeChanged(0, tiles.size)

    fun getTiles(): List<ListItem> = tiles

    fun indexOfTile(appUsage: AppUsageRecord): Int = tiles.indexOfFirst { 
        it is AppItem && it.record == appUsage
    }

    override fun onTileViewRecycled(holder: TileViewHolder) {
        val position = holder.bindingAdapterPosition

        if (position != NO_POSITION) {
            (holder as? ActionEntry)?.loadJob = null
        }
    }

    override fun bindClickListener(holder: TileViewHolder, view: View) = view.setOnClickListener {
        val position = holder.bindingAdapterPosition

        if (position != NO_POSITION) {
            getTiles()[position].onClick(holder, it)
        }
    }

    override fun bindLongClickListener(holder: TileViewHolder, view: View) = view.setOnLongClickListener { 
        onTileLongClick(holder, it) 
    }

    override fun onTileMove(from: Int, to: Int): Boolean = core.navigator.onTileMoved(from, to)

    override fun updateTileIcon(holder: TileViewHolder, enabled: Boolean) {
        val tile = getTileAt(holder)
        val entry = holder as? ActionEntry

        when {
            entry != null -> {
                when {
                    tile != null && tile.flags and 4 != 0 -> {
                        if (core.tileFeedback.isSame((tile as AppItem).record, entry.recordItem)) {
                            with(LauncherUtil) { core.appContext.vibrate() }
                        }
                    }
                    tile == null -> ActionFallback.logException(RuntimeException("hsi == null || viewHolder.iconImageView == null"))
                }
            }
        }
    }

    override fun onBindViewHolder(holder: TileViewHolder, position: Int) = tiles[position].onBind(holder)

    override fun getTileAt(holder: RecyclerView.ViewHolder): ListItem? {
        val i = holder.bindingAdapterPosition

        return if (i != NO_POSITION && i < tiles.size) {
            tiles[i]
        } else {
            null
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): TileViewHolder = 
        createTile(core, this, group, viewType)

    override fun onTileMoved(holder: TileViewHolder, position: Int) {
        val i = holder.bindingAdapterPosition

        if (i != NO_POSITION) {
            tiles[i].onMoved(i, position)
        }
    }

    override fun onViewRecycled(holder: TileViewHolder) {
        super.onViewRecycled(holder)
        holder.unbindAnimation()
    }

    override fun getItemId(position: Int): Long = tiles[position].getId()

    override fun onBindViewHolder(holder: TileViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            tiles[position].onBind(holder)
        } else {
            val tile = tiles[position]

            // each payload code triggers a partial update of the matching item kind
            payloads.forEach {
                when {
                    it == null -> {}
                    it == 1 -> {
                        when (tile) {
                            is CheckableHsi -> tile.onSelectionChanged(holder as BaseCheckableTile)
                        }
                    }
                    it == 3 -> {
                        when (tile) {
                            is ChildNotificationItem -> tile.onItemUpdated(holder)
                        }
                    }
                    it == 2 -> {
                        when (tile) {
                            is MediaHsi -> tile.onBind(holder)
                        }
                    }
                }
            }
        }
    }

    override fun onTileAttached(holder: TileViewHolder) = core.tileFeedback.reset()

    override fun getItemViewType(position: Int): Int = tiles[position].viewType()

    fun getTileViewType(position: Int): Int = when {
        tiles[position].isSelectable() -> 2
        else -> 1
    }

    override fun getItemCount(): Int = tiles.size

    override fun onTileSelected(item: ListItem): Boolean = core.navigator.onTileSelected(item)

    override fun onTileViewDetached(holder: RecyclerView.ViewHolder) = core.navigator.onTileDropped()

    fun onTileLongClick(holder: TileViewHolder, view: View): Boolean {
        val i = holder.bindingAdapterPosition

        return if (i != NO_POSITION) {
            tiles[i].onLongClick(holder, view)
        } else {
            false
        }
    }

    private class TileDiffCallback(private val oldList: List<ListItem>, private val newList: List<ListItem>) : 
        DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition].isSameItem(newList[newItemPosition])

        override fun getNewListSize(): Int = newList.size

        override fun getOldListSize(): Int = oldList.size

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition].isSameContent(newList[newItemPosition])
    }

    open class TileViewHolder(
        protected val core: LauncherContext,
        listener: TileListener,
        view: View,
        bindListeners: Boolean = true) : RecyclerView.ViewHolder(view) {
        init {
            when {
                bindListeners -> {
                    listener.bindClickListener(this, view)
                    listener.bindLongClickListener(this, view)
                }
            }
        }

        open fun isSwipeable(): Boolean = false

        fun unbindAnimation() = itemView.clearAnimation()

        override fun toString(): String = "Gw7v2zWyf/AqaQ()"
    }

    open class HeaderTileViewHolder(
        core: LauncherContext,
        listener: TileListener,
        view: View,
        bindListeners: Boolean = true) : TileViewHolder(core, listener, view, bindListeners) {
        var headerTextView: TextView = view.findViewById(R.id.header_text_view)
            private set
    }

    class HeadlineTileViewHolder(
        core: LauncherContext,
        listener: TileListener, 
        view: View, 
        bindListeners: Boolean) : HeaderTileViewHolder(core, listener, view, bindListeners) {
        var contentTextView: TextView = view.findViewById(R.id.content_text_view)
            private set

        init {
            headerTextView.typeface = core.fonts.fontSet.select(true, false)
        }
    }

    open class SwipeTileViewHolder(
        core: LauncherContext,
        listener: TileListener,
        view: View, 
        bindListeners: Boolean,
        swipeable: Boolean) : ActionEntry(core, listener, view, bindListeners, swipeable) {
        val container: View? = view.findViewById(R.id.container)
        val swipeContainer: View? = view.findViewById(R.id.swipe_container)

        open val isDraggable: Boolean = true

        open val isSwipeWorking: Boolean = true

        override fun toString(): String = "HhDj3BiZeucickcXXZhWckil8chHPA{${super.toString()}}"
    }

    class DragHandleTile(
        core: LauncherContext, 
        listener: TileListener, 
        group: ViewGroup) : SecondaryButtonTile(
        core, 
        listener, 
        group, 
        ContextCompat.getDrawable(core.appContext, R.drawable.ic_drag_indicator_24dp)!!
    ) {
        init {
            touchBounds.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        core.uiController.withActivity {
                            val activity = it.get() as? HomeActivity

                            when {
                                activity != null -> activity.touchController.onDragStart(this)
                            }
                        }
                    }
                }

                false
            }
        }
    }

    open class SecondaryButtonTile(
        core: LauncherContext, 
        listener: TileListener, 
        group: ViewGroup, 
        drawable: Drawable) : ActionEntry(core, listener, group.inflateLayout(R.layout.home_tile_secondary_button)) {
        val touchBounds: View = itemView.findViewById(R.id.button_touch_bounds)
        val buttonIcon: ImageView = itemView.findViewById(R.id.button_icon)

        init {
            buttonIcon.setImageDrawable(drawable)

            listener.bindClickListener(this, touchBounds)
        }

        override fun toString(): String = "AAj8zR+xdsImfkMsZJ1XYHI{${super.toString()}}"
    }

    abstract class BaseCheckableTile(
        core: LauncherContext, 
        listener: TileListener, 
        group: ViewGroup, 
        layout: Int) : ActionEntry(core, listener, group.inflateLayout(layout)) {
        val compoundButton: CompoundButton
        val touchBoundsView: View?

        init {
            compoundButton = itemView.findViewById(R.id.compound_button)
            touchBoundsView = itemView.findViewById(R.id.button_touch_bounds)

            touchBoundsView?.let {
                listener.bindClickListener(this, it)

                it.setOnTouchListener { _, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            core.uiController.withActivity {
                                val activity = it.get() as? HomeActivity

                                when {
                                    activity != null -> activity.touchController.onDragStart(this)
                                }
                            }
                        }
                    }

                    false
                }
            }
        }

        override fun toString(): String = "Dg/vzxa8cfgqTV0BfLlcaWSv7w{${super.toString()}}"
    }

    class CheckableTile(core: LauncherContext, listener: TileListener, group: ViewGroup) : 
        BaseCheckableTile(core, listener, group, R.layout.home_tile_checkable)

    class SelectableTile(core: LauncherContext, listener: TileListener, group: ViewGroup) : 
        BaseCheckableTile(core, listener, group, R.layout.home_tile_selectable)

    open class NotificationPreviewTile(
        core: LauncherContext,
        listener: TileListener, 
        view: View, 
        swipeable: Boolean) : SwipeTileViewHolder(core, listener, view, true, swipeable) {
        private var expanded = false

        private val headerView: View
        val contentTextView: AppCompatTextView
        val appNameView: TextView
        val timeDividerView: TextView
        val timeView: TextView

        override val isDraggable: Boolean = true
        override val isSwipeWorking: Boolean
            get() = expanded

        init {
            headerView = view.findViewById(R.id.header_view)
            contentTextView = view.findViewById(R.id.content_text_view)

            appNameView = headerView.findViewById(R.id.app_name_text)
            timeDividerView = headerView.findViewById(R.id.time_divider)
            timeView = headerView.findViewById(R.id.time)

            when {
                shouldShowExpandButton() -> listener.bindClickListener(this, view.findViewById(R.id.expand_button))
            }
        }

        protected open fun shouldShowExpandButton(): Boolean = true

        override fun toString(): String = "HRXv2hS4ZNogb10CYpJScWml8/pLK6MQPeNQfF8{${super.toString()}}"
    }

    class NotificationActionsTile(core: LauncherContext, listener: TileListener, group: ViewGroup) :
        NotificationPreviewTile(
            core,
            listener,
            group.inflateLayout(R.layout.actions_tile_notification), 
            false
        ) {
        val smallImageView: ImageView = itemView.findViewById(R.id.small_image_view)
        val bigPictureView: ImageView = itemView.findViewById(R.id.big_picture)
        val chipGroup: ChipGroup = itemView.findViewById(R.id.chip_group)

        override val isSwipeWorking: Boolean = true

        override fun shouldShowExpandButton(): Boolean = false

        override fun toString(): String = "CB/6zRO5dvABdEANbZhQZHSj8sJ0J7EvGuBYfUj5{${super.toString()}}"
    }

    class InfoTile(core: LauncherContext, listener: TileListener, group: ViewGroup) : 
        TileViewHolder(core, listener, group.inflateLayout(R.layout.home_tile_info)) {
        private val backgroundView: View = itemView.findViewById(R.id.background_view)
        val iconFrame: View = itemView.findViewById(R.id.icon_frame)
        val action1TextView: TextView = itemView.findViewById(R.id.action_1_text)
        var iconImageView: ImageView = itemView.findViewById(R.id.icon_image_view)
            private set
        var headerTextView: TextView = itemView.findViewById(R.id.header_text_view)
            private set

        init {
            action1TextView.paintFlags = action1TextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG

            core.iconManager.setBackground(backgroundView)
            core.iconManager.applyAdaptiveShape(iconFrame)
        }

        override fun toString(): String = "BAnswyu0duMHdFgAboM{${super.toString()}}"
    }

    /** A widget offered in the widget list (tile type 16): its preview goes in [container]. */
    class SecondaryWidgetPreviewTile(core: LauncherContext, listener: TileListener, view: View, bindListeners: Boolean) :
        TileViewHolder(core, listener, view, bindListeners) {
        val container: FrameLayout = view.findViewById(R.id.container)
    }

    /** A shortcut that an app offers to create, under the app's header (tile type 25). */
    class ShortcutPreviewTile(core: LauncherContext, listener: TileListener, group: ViewGroup) :
        ActionEntry(core, listener, group.inflateLayout(R.layout.home_tile_default), swipeable = false)

    companion object {
        fun createTile(core: LauncherContext, listener: TileListener, group: ViewGroup, viewType: Int): TileViewHolder =
            when (viewType) {
                0 -> ActionEntry(core, listener, group.inflateLayout(R.layout.home_tile_default))
                1 -> TileViewHolder(core, listener, group.inflateLayout(R.layout.home_tile_padding), false)
                2 -> ClockTile(core, listener, group)
                3 -> InfoTile(core, listener, group)
                4 -> NotificationPreviewTile(core, listener, group.inflateLayout(R.layout.home_tile_notification_preview), true)
                5 -> NotificationActionsTile(core, listener, group)
                6 -> MediaTileViewHolder(core, listener, group)
                8 -> HeaderTileViewHolder(core, listener, group.inflateLayout(R.layout.home_tile_section_header), false)
                9 -> ActionEntry(core, listener, group.inflateLayout(R.layout.actions_tile_default), swipeable = false)
                10 -> CheckableTile(core, listener, group)
                11 -> SelectableTile(core, listener, group)
                12 -> DragHandleTile(core, listener, group)
                13 -> HeaderTileViewHolder(core, listener, group.inflateLayout(R.layout.actions_tile_empty_state))
                14 -> HeaderTileViewHolder(core, listener, group.inflateLayout(R.layout.home_tile_text_only))
                15 -> ActionEntry(core, listener, group.inflateLayout(R.layout.home_tile_custom_icon), swipeable = false)
                16 -> SecondaryWidgetPreviewTile(
                    core,
                    listener,
                    group.inflateLayout(R.layout.home_tile_widget_preview_secondary),
                    false
                )
                17 -> WidgetPreviewTile(core, listener, group)
                18 -> WidgetTile(core, listener, group.inflateLayout(R.layout.home_tile_widget))
                19 -> ActionEntry(core, listener, group.inflateLayout(R.layout.actions_tile_default))
                20 -> WidgetTile(core, listener, group.inflateLayout(R.layout.actions_tile_widget))
                22 -> SearchTile(core, listener, group, false)
                24 -> ActionEntry(
                    core,
                    listener,
                    group.inflateLayout(R.layout.home_tile_shortcut_preview_header),
                    swipeable = false
                )
                25 -> ShortcutPreviewTile(core, listener, group)
                26 -> SecondaryButtonTile(core, listener, group, ContextCompat.getDrawable(core.appContext, R.drawable.ic_delete_24dp)!!)
                27 -> HeadlineTileViewHolder(core, listener, group.inflateLayout(R.layout.home_tile_headline), false)
                else -> throw SwitchCaseException(viewType)
            }
    }
}
