package common

import java.util.Calendar

object CalendarUtils {
    /** Sets [calendar] to the start of its hour: minutes, seconds and milliseconds are cleared. */
    fun clearTimeFields(calendar: Calendar) {
        // The hour, the date and the time zone stay as they are.
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }
}
