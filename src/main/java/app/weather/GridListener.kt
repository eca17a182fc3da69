package app.weather

/** Listens to the launcher's items ([HomeGrid]): called on the main thread after a batch of changes, with the items
 * added, removed and changed (flags, label, icon). */
interface GridListener {
    /**
     * Any of the lists may be empty.
     */
    fun onItemsChanged(added: List<AppUsageRecord>, removed: List<AppUsageRecord>, changed: List<AppUsageRecord>)
}
