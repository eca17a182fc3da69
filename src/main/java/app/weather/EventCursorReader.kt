/*
 * Reads calendar instance rows from a cursor into CalendarEvent objects and adds them to a
 * caller-owned list. Rows with blank titles are dropped, and so are rows equal to an event already
 * in the list. The list is public and can carry events over from earlier calls.
 */
package app.weather

import android.database.Cursor
import android.provider.CalendarContract

class EventCursorReader(
        private val offset: Int,
        val events: MutableList<CalendarEvent>
) : (Cursor) -> Unit {
    /**
     * Each event gets the same offset that was given to the constructor.
     */
    override fun invoke(cursor: Cursor) {
        val eventIdIndex = cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID)
        val titleIndex = cursor.getColumnIndex(CalendarContract.Instances.TITLE)
        val startTimeIndex = cursor.getColumnIndex(CalendarContract.Instances.BEGIN)
        val endTimeIndex = cursor.getColumnIndex(CalendarContract.Instances.END)
        val startDayIndex = cursor.getColumnIndex(CalendarContract.Instances.START_DAY)
        val endDayIndex = cursor.getColumnIndex(CalendarContract.Instances.END_DAY)
        val allDayIndex = cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY)

        // Iteration starts at the cursor's current position, so a cursor that has already been
        // advanced yields only its remaining rows.
        while (cursor.moveToNext()) {
            val event = CalendarEvent(
                    cursor.getLong(eventIdIndex),
                    cursor.getString(titleIndex) ?: "",
                    cursor.getLong(startTimeIndex),
                    cursor.getLong(endTimeIndex),
                    cursor.getInt(startDayIndex),
                    cursor.getInt(endDayIndex),
                    cursor.getInt(allDayIndex) != 0,
                    offset
            )
            // contains relies on CalendarEvent equality and scans the list linearly, so duplicates
            // are removed across the whole list and not only within this cursor.
            if (!events.contains(event) && !event.title.isBlank()) {
                events.add(event)
            }
        }
    }
}
