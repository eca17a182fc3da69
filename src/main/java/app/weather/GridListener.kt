package app.weather

/** Listens to the launcher's items ([HomeGrid]): called on the main thread after a batch of changes. */
interface GridListener {
    fun onItemsChanged(added: List<AppUsageRecord>, updated: List<AppUsageRecord>, removed: List<AppUsageRecord>)
}
