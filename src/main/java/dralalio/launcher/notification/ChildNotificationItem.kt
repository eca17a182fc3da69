package dralalio.launcher.notification

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication2
import app.weather.ActionEntry
import app.weather.AppItem
import app.weather.BaseItem
import app.weather.HomeTileAdapter.NotificationPreviewTile
import app.weather.HomeTileAdapter.TileViewHolder
import app.weather.Placement

class ChildNotificationItem(k: LauncherApplication2, val group: AppItem, val listener: NotificationItem, placement: Placement, i: Int) : BaseItem(k, 4, placement, i, group.label, group.tileSize) {

    private var childCount: Int

    constructor(k: LauncherApplication2, group: AppItem, listener: NotificationItem) : this(k, group, listener, Placement.NONE, 0)

    constructor(k: LauncherApplication2, item: BaseItem, listener: NotificationItem) : this(k, item, listener, item.placement, item.index)

    init {
        childCount = group.childCount
        // A child item must wrap a group, never another child item.
        if (group is ChildNotificationItem) {
            throw RuntimeException()
        }
        flags = flags or 1
    }


    override fun getChildCount(): Int {
        return childCount
    }

    override fun bindItem(holder: TileViewHolder) {
        require(holder is NotificationPreviewTile)
        super.bindItem(holder)
        listener.bindPreview(label, holder)
    }

    override fun setChildCount(count: Int) {
        group.childCount = count
        childCount = count
    }

    override fun onItemClick(holder: TileViewHolder, view: View) {
        if (view.id != R.id.expand_button) {
            super.onItemClick(holder, view)
        } else {
            val entry = holder as ActionEntry
            context.shortcutHelper.showShortcuts(label, entry.recordItem)
        }
    }

    fun onItemUpdated(holder: TileViewHolder) {
        val tile = holder as NotificationPreviewTile
        listener.bindSubtitle(tile)
    }

    override fun onItemChanged(position: Int, flag: Int) {
        if (flag == 16) {
            if (!listener.canDismiss(context, false)) {
                adapter().dismissAt(position)
            }
        } else {
            adapter().dismissAt(position)
        }
    }

}
