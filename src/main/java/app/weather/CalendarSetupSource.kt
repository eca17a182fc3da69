package app.weather

/**
 * What the agenda is opened from other than the date at a glance; opened from a source, the agenda shows even
 * without the calendar permission and offers to grant it (CalendarManager.showAgenda).
 */
interface CalendarSetupSource
