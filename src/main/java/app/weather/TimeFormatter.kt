package app.weather

/** What the agenda shows: the weather ahead and the coming events; [update] loads both again. */
interface TimeFormatter {
    /**
     * Null when there is no weather timeline; events can still be listed.
     */
    val timeline: Timeline?

    val events: List<CalendarEvent>

    fun update()
}
