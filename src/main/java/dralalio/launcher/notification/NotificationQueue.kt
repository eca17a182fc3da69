/*
 * Keeps one app's notifications in a sorted list and picks from them a current item to feature.
 * The constructor adds the first item, so the list starts non-empty. Each add, remove or non-empty
 * clear re-runs updateCurrent. That method reports to the registry's group listener, or buffers
 * the report when none is set, until dispatchPending delivers it. current stays null unless the
 * chosen candidate is a big template.
 */
package dralalio.launcher.notification

import app.weather.AppConfig

class NotificationQueue(first: NotificationItem, ownerKey: AppConfig, registry: NotificationRegistry) {
    var current: NotificationItem? = null
        private set

    private var pendingNotify = false
    private var pendingChanged = false
    private val ownerKey = ownerKey
    private val registry = registry
    /**
     * The capacity of 8 only sizes the initial array; the list grows past it.
     */
    private val items: MutableList<NotificationItem> = ArrayList(8)

    init {
        add(first)
    }

    fun getItems(): List<NotificationItem> = items

    /**
     * Acts only when current exists and is not yet rendered; it then marks every item rendered.
     */
    fun refreshItems() {
        val currentItem = current ?: return
        if (currentItem.isRendered) return
        items.forEach {
            it.markRendered()
        }
    }

    /**
     * An equal item already present is removed first, then the new one goes before the first item
     * for which isSortsAfter is true, or at the end. For example, with [A, B, C], if the new item
     * sorts after B but not A, it lands at index 1. Returns false when an equal item was replaced.
     */
    fun add(item: NotificationItem): Boolean {
        if (items.isEmpty()) {
            items.add(item)
            updateCurrent()
            return true
        }
        val remove = items.remove(item)
        var i = 0
        while (i < items.size && !item.isSortsAfter(items[i])) {
            i++
        }
        items.add(i, item)
        updateCurrent()
        return !remove
    }

    /**
     * A miss changes nothing, so no listener call is made.
     */
    fun remove(item: NotificationItem): Boolean {
        val remove = items.remove(item)
        if (remove) {
            updateCurrent()
        }
        return remove
    }

    fun clear() {
        if (items.isEmpty()) return
        items.clear()
        updateCurrent()
    }

    /**
     * The change flag compares the new current with the previous one by identity or
     * isSameNotification, so two nulls count as unchanged.
     */
    private fun updateCurrent() {
        val previous = current
        var candidate = findCandidate(items)
        if (candidate == null || !candidate.isBigTemplate()) {
            candidate = null
        }
        current = candidate
        val changed = !isSameItem(candidate, previous)
        val groupListener = registry.getListener()
        if (groupListener != null) {
            groupListener.onGroupChanged(ownerKey, changed)
        } else {
            // No listener yet: remember the change until dispatchPending is called.
            if (!pendingChanged) {
                // Once true, this flag stays true until dispatch, so a later unchanged update
                // cannot mask an earlier change.
                pendingChanged = changed
            }
            pendingNotify = true
        }
    }

    /**
     * Without a buffered report this does nothing; after delivering one it clears both flags.
     */
    fun dispatchPending(groupListener: NotificationRegistry.GroupListener) {
        if (!pendingNotify) {
            return
        }
        groupListener.onGroupChanged(ownerKey, pendingChanged)
        pendingNotify = false
        pendingChanged = false
    }

    private fun isSameItem(first: NotificationItem?, second: NotificationItem?): Boolean {
        return first === second || first != null && second != null && first.isSameNotification(second)
    }

    /**
     * Lists of zero or one item return that item or null unchecked. Otherwise only the first item
     * of each run sharing a group is weighed. A skipped grouped item leaves previousGroup
     * unchanged, so the next item in its run is tried too. For [g, g] the first item has one
     * follower, so it is skipped, then the second is tried.
     */
    private fun findCandidate(list: List<NotificationItem>): NotificationItem? {
        if (list.size < 2) {
            return if (list.isNotEmpty()) list[0] else null
        }
        var best: NotificationItem? = null
        var previousGroup: String? = null
        for (i in list.indices) {
            val item = list[i]
            val itemGroup = item.group
            if (previousGroup == null || previousGroup != itemGroup) {
                // A grouped item only counts when at least two following items share its group.
                if (item.isGrouped) {
                    var followers = 0
                    for (next in i + 1 until list.size) {
                        if (list[next].group != itemGroup) {
                            break
                        }
                        followers++
                    }
                    if (followers < 2) {
                        continue
                    }
                }
                if (best == null || isBetter(item, best)) {
                    best = item
                }
                previousGroup = itemGroup
            }
        }
        return best
    }

    /**
     * An unrendered item beats a rendered one, then grouped beats ungrouped, and only on a tie on
     * both does isHigherRankThan decide.
     */
    private fun isBetter(item: NotificationItem, other: NotificationItem): Boolean {
        if (item.isRendered != other.isRendered) {
            return other.isRendered
        }
        if (item.isGrouped != other.isGrouped) {
            return item.isGrouped
        }
        return item.isHigherRankThan(other)
    }

    companion object
}
