package app.weather

// Maps an icon record to the usage record of its app
internal class TaskerStateMapper(private val handler: TaskerIntentHandler) : Function1<IconRecord, AppUsageRecord?> {
    /**
     * Null when the home grid has no matching item.
     */
    override fun invoke(record: IconRecord): AppUsageRecord? {
        return handler.core.homeGrid.findItem(record, false)
    }
}
