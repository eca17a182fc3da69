package app.weather

/** Told when the launcher's items change: installed, removed, or changed (label, icon, state). */
interface GridListener {
    fun onItemsChanged(added: List<AppUsageRecord>, removed: List<AppUsageRecord>, modified: List<AppUsageRecord>)
}
