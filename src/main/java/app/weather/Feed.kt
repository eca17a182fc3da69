package app.weather

/** One of the launcher's lists of items (a category: favourites, most used, hidden...). */
interface Feed {
    fun getItems(): List<AppUsageRecord>

    /** Told when the items change and when the lists do (through [Navigator]). */
    interface FeedListener : GridListener {
        // Each default forwards to onCategoryChanged, so a listener that overrides only that one
        // hears every kind of change.
        fun onCategoryUpdated(
            category: Int,
            added: List<AppUsageRecord>,
            removed: List<AppUsageRecord>,
            before: Collection<AppUsageRecord>,
            after: Collection<AppUsageRecord>,
        ) = onCategoryChanged(category)

        fun onCategoryItemAdded(category: Int, item: AppUsageRecord) = onCategoryChanged(category)

        fun onCategoryItemRemoved(category: Int, item: AppUsageRecord) = onCategoryChanged(category)

        /** The list [category] changed, however it did. */
        fun onCategoryChanged(category: Int) {}
    }
}
