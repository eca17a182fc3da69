/*
 * Turns each row of a calendars query cursor into a CalendarManager.EventSource and appends it to
 * the list passed in, replacing null names with empty strings.
 */
package app.weather

import android.database.Cursor
import android.provider.CalendarContract

class CalendarCursorReader(
        private val calendars: ArrayList<CalendarManager.EventSource>
) : (Cursor) -> Unit {
    override fun invoke(cursor: Cursor) {
        val calendarIdIndex = cursor.getColumnIndex(CalendarContract.Calendars._ID)
        val displayNameIndex = cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)
        val accountNameIndex = cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME)
        // Column indexes are looked up once before the loop. The loop reads onward from the
        // cursor's current position, so rows already passed are not read again.
        while (cursor.moveToNext()) {
            calendars.add(CalendarManager.EventSource(
                    cursor.getLong(calendarIdIndex),
                    cursor.getString(displayNameIndex) ?: "",
                    cursor.getString(accountNameIndex) ?: ""
            ))
        }
    }
}
