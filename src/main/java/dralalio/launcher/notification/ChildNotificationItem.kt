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

class ChildNotificationItem(launcher: LauncherContext, val group: AppItem, val notification: NotificationItem, placement: Placement, index: Int) : BaseItem(launcher, 4, placement, index, group.record) {

    private var childCount: Int

    constructor(launcher: LauncherContext, group: AppItem, notification: NotificationItem) : this(launcher, group, notification, Placement.NONE, 0)

    constructor(launcher: LauncherContext, item: BaseItem, notification: NotificationItem) : this(launcher, item, notification, item.placement, item.index)

    init {
        // The app's notifications, of which this tile previews one
        childCount = launcher.notificationListenerHelper.getStatusFor(group.record.config)?.getItems()?.size ?: 1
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
        notification.bindPreview(label, holder)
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
        notification.bindSubtitle(tile)
    }

    override fun onMoved(position: Int, direction: Int) {
        if (direction == 16) {
            if (!notification.canDismiss(launcher, false)) {
                launcher.screens.notifyRangeChanged(position, 1)
            }
        } else {
            launcher.screens.notifyRangeChanged(position, 1)
        }
    }

}
