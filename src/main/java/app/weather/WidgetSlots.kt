package app.weather

import dralalio.launcher.core.LauncherCore

/**
 * The launcher's lists of one item, saved in the Feed table like the others: list [WIDGET] holds the home screen's
 * widget ([widget]). Its listeners hear when the item of a slot changes.
 */
class WidgetSlots(host: FeedHost, core: LauncherCore) : SingletonFeed.FeedListener {

    interface Listener {
        fun onSlotChanged(slot: Int, oldItem: AppUsageRecord?, newItem: AppUsageRecord?)
    }

    private val listeners = ArrayList<Listener>()

    /** The home screen's widget. */
    val widget = SingletonFeed(host, core, WIDGET, 0).also { it.addListener(this) }

    fun getWidgetItem(): AppUsageRecord? = widget.currentItem

    fun addListener(listener: Listener) {
        // Adding twice is ignored, so a listener is never told twice of one change.
        if (listener !in listeners) listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    override fun onFeedChanged(feedRank: Int, old: AppUsageRecord?, new: AppUsageRecord?) {
        // Iterates over a copy, so a listener may remove itself while being told.
        listeners.toList().forEach { it.onSlotChanged(feedRank, old, new) }
    }

    companion object {
        const val WIDGET = 5
    }
}
