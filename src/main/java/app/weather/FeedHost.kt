package app.weather

/** The owner of the feeds: it hears when one of them changes. */
interface FeedHost {
    /**
     * [before] is the feed's list as it was before the change.
     */
    fun onFeedChanged(feed: BaseFeed, added: List<AppUsageRecord>, removed: List<AppUsageRecord>, before: List<AppUsageRecord>)
}
