package app.weather

/** The event that the line at a glance names when several are due: the first (the query puts today's first). */
object EventRanges {
    fun merge(events: List<CalendarEvent>): EventRange {
        // Throws NoSuchElementException on an empty list, so callers pass at least one event.
        val event = events.first()
        // The event's span becomes dayCount.
        return EventRange(event.title, event.displayBeginTime, event.allDay, event.span, event.startDay,
            event.endDay, event.displayEndTime)
    }

    /**
     * When the event is: [beginTime] to [endTime], all day ([allDay]) or not, from Julian day [startDay] to
     * [endDay] ([dayCount] days later).
     */
    data class EventRange(
        val title: String,
        val beginTime: Long,
        val allDay: Boolean,
        val dayCount: Int,
        val startDay: Int,
        val endDay: Int,
        val endTime: Long,
    )
}
