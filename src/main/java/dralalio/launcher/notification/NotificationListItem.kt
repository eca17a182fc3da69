package dralalio.launcher.notification

import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.FeatureFlags
import app.weather.ComponentProvider
import app.weather.DeviceFlags
import app.weather.HomeTileAdapter
import app.weather.ItemType
import app.weather.ListItem

class NotificationListItem(launcher: LauncherContext, val entry: NotificationItem,
                        val presenter: NotificationPresenter, private val viewType: Int,
                        private val disabled: Boolean, private val checked: Boolean)
    : ListItem(launcher, 5, (5L shl 32) or (entry.hashCode().toLong() and 0xFFFFFFFFL)), ComponentProvider {

    override val source: ItemType
        get() = ItemType.NOTIFICATION

    override val version: Int
        get() = viewType

    init {
        flags = if (entry.isDismissible) 3 else 0
    }

    override fun onLongClick(m: HomeTileAdapter.TileViewHolder, view: View?): Boolean {
        if (FeatureFlags.notificationActions && DeviceFlags.areNotificationActionsSupported()) {
            entry.openNotificationSettings(view)
            return true
        }
        return false
    }

    override fun onBind(m: HomeTileAdapter.TileViewHolder) {
        entry.bind(launcher, m as HomeTileAdapter.NotificationActionsTile, checked)
    }

    override fun onClick(m: HomeTileAdapter.TileViewHolder, view: View) {
        if (disabled) {
            return
        }
        if (entry.launchContent(launcher, view)) {
            val dialogModel = launcher.shortcutHelper.dialogModel
            if (dialogModel != null)
                launcher.shortcutHelper.bindAction(launcher, dialogModel.item, this, entry)
        }
    }

    override fun isSameItem(v: ListItem): Boolean {
        require(v is NotificationListItem)
        return entry.isSameNotification(v.entry) && entry.hasSameActions(v.entry)
    }

    override fun isSameContent(v: ListItem): Boolean {
        if (this === v) return true
        if (v !is NotificationListItem) return false
        return entry.isSameItem(v.entry)
    }

    override fun onMoved(start: Int, end: Int) {
        if (entry.canDismiss(launcher, false)) {
            launcher.shortcutHelper.refreshShortcut(start)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NotificationListItem) return false
        if (!super.equals(other)) return false
        return entry == other.entry
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + entry.hashCode()
        return result
    }
}
