package app.weather

/** How often an app has been opened: an entry of the usage dump. */
data class UsageEntry(val packageName: String, val label: CharSequence, val usageCount: Int)
