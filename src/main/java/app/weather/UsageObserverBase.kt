package app.weather

/**
 * Hears about the launcher's items ([Navigator]): installed, removed, changed, and opened. [categories] are the lists
 * whose changes matter to it.
 */
abstract class UsageObserverBase(val categories: Array<Int> = emptyArray()) : GridListener {

    /**
     * Forwards every grid change to onAppsChanged, so subclasses override only that.
     */
    override fun onItemsChanged(added: List<AppUsageRecord>, removed: List<AppUsageRecord>, changed: List<AppUsageRecord>) {
        onAppsChanged(added, removed, changed)
    }

    /**
     * Empty by default: an observer overrides only the events it needs.
     */
    open fun onAppsChanged(added: List<AppUsageRecord>, removed: List<AppUsageRecord>, changed: List<AppUsageRecord>) {}

    /** [record] was used ([event] 1: opened). */
    open fun onUsageEvent(event: Int, record: AppUsageRecord) {}

    /** The items were all loaded anew. */
    open fun onReset() {}
}
