package app.weather

/** Told by [CalendarEventProvider] when the event line at a glance has changed. */
fun interface EventsListener {
    /**
     * No details are passed: the listener reads the line anew.
     */
    fun onEventsChanged()
}
