/*
 * Keeps one NotificationQueue per AppConfig, creating the queue on the first notification for that
 * key and adding later ones to it. At most one GroupListener is held at a time; setting a non-null
 * one makes every existing queue dispatch its pending changes to it right away.
 */
package dralalio.launcher.notification

import app.weather.AppConfig

class NotificationRegistry {
    interface GroupListener {
        fun onGroupChanged(wrapper: AppConfig, removed: Boolean)
    }

    /**
     * A HashMap, so AppConfig equality and hashCode decide grouping, and iteration order over
     * groups is unspecified.
     */
    private val groups: MutableMap<AppConfig, NotificationQueue> = HashMap()
    private var listener: GroupListener? = null

    /**
     * groupKeys and allGroups return the map's own key and value views, so they reflect later
     * additions.
     */
    val groupKeys: Set<AppConfig>
        get() = groups.keys

    fun getGroup(wrapper: AppConfig?): NotificationQueue? {
        return groups[wrapper]
    }

    fun setListener(listener: GroupListener?) {
        this.listener = listener
        if (listener != null) {
            for (group in groups.values) {
                group.dispatchPending(listener)
            }
        }
    }

    fun getListener(): GroupListener? {
        return listener
    }

    fun add(item: NotificationItem) {
        addToGroup(item.wrapper, item)
    }

    private fun addToGroup(wrapper: AppConfig, item: NotificationItem) {
        val group = groups[wrapper]
        if (group != null) {
            group.add(item)
        } else {
            // The new queue gets its first item along with a reference back to this registry.
            groups[wrapper] = NotificationQueue(item, wrapper, this)
        }
    }

    fun remove(item: NotificationItem) {
        removeFromGroup(item.wrapper, item)
    }

    private fun removeFromGroup(wrapper: AppConfig, item: NotificationItem) {
        val group = groups[wrapper]
        if (group != null && group.remove(item) && group.getItems().isEmpty()) {
        }
    }

    fun updateAll() {
        for (wrapper in groups.keys) {
            // Each queue is cleared, but its key stays in the map, so groupKeys is unchanged.
            groups[wrapper]?.clear()
        }
    }

    val allGroups: MutableCollection<NotificationQueue>
        get() = groups.values
}
