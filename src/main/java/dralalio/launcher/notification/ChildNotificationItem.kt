package dralalio.launcher.notification

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import app.weather.ActionEntry
import app.weather.AppItem
import app.weather.BaseItem
import app.weather.HomeTileAdapter.NotificationPreviewTile
import app.weather.HomeTileAdapter.TileViewHolder
import app.weather.Placement

class ChildNotificationItem(k: LauncherContext, val group: AppItem, val listener: NotificationItem, placement: Placement, i: Int) : BaseItem(k, 4, placement, i, group.record) {

    private var childCount: Int

    constructor(k: LauncherContext, group: AppItem, listener: NotificationItem) : this(k, group, listener, Placement.NONE, 0)

    constructor(k: LauncherContext, item: BaseItem, listener: NotificationItem) : this(k, item, listener, item.placement, item.index)

    init {
        // The app's notifications, of which this tile previews one
        childCount = k.notificationListenerHelper.getStatusFor(group.record.config)?.getItems()?.size ?: 1
        // A child item must wrap a group, never another child item.
        if (group is ChildNotificationItem) {
            throw RuntimeException()
        }
        flags = flags or 1
    }


    fun getChildCount(): Int {
        return childCount
    }

    override fun onBind(holder: TileViewHolder) {
        require(holder is NotificationPreviewTile)
        super.onBind(holder)
        listener.bindPreview(label, holder)
    }

    fun setChildCount(count: Int) {
        childCount = count
    }

    override fun onClick(holder: TileViewHolder, view: View) {
        if (view.id != R.id.expand_button) {
            super.onClick(holder, view)
        } else {
            val entry = holder as ActionEntry
            launcher.shortcutHelper.showShapeMenu(entry.recordItem ?: record, view)
        }
    }

    fun onItemUpdated(holder: TileViewHolder) {
        val tile = holder as NotificationPreviewTile
        listener.bindSubtitle(tile)
    }

    override fun onMoved(position: Int, direction: Int) {
        if (direction == 16) {
            if (!listener.canDismiss(launcher, false)) {
                launcher.screens.notifyRangeChanged(position, 1)
            }
        } else {
            launcher.screens.notifyRangeChanged(position, 1)
        }
    }

}
