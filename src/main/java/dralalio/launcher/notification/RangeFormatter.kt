package dralalio.launcher.notification

import android.content.Context
import android.text.format.DateUtils
import app.weather.TimeUtils
import java.util.Calendar

/**
 * When an event begins, for the line at a glance ([endTime]): the day for an all-day event ("today", "tomorrow"),
 * else the time, with the weekday when it is not today; [abbreviate] shortens the day names.
 */
class RangeFormatter(context: Context, private val time: Long, allDay: Boolean, abbreviate: Boolean) {
    /**
     * The event's day is fixed here, and isToday compares any later instant against it.
     */
    private val day = julianDay(time)

    /**
     * The text is built once from the clock at construction, so a formatter kept past midnight
     * keeps its old wording, such as "tomorrow".
     */
    val endTime: CharSequence = if (allDay) {
        DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS,
            if (abbreviate) DateUtils.FORMAT_ABBREV_RELATIVE else 0)
    } else {
        var flags = DateUtils.FORMAT_SHOW_TIME
        // The weekday is added only when the start falls on another calendar day than now.
        if (!isToday(System.currentTimeMillis())) {
            flags = flags or DateUtils.FORMAT_SHOW_WEEKDAY
            if (abbreviate) flags = flags or DateUtils.FORMAT_ABBREV_WEEKDAY
        }
        DateUtils.formatDateTime(context, time, flags)
    }

    /** Whether the event begins on the day of [now]. */
    fun isToday(now: Long): Boolean = julianDay(now) == day

    private fun julianDay(millis: Long) = TimeUtils.toJulianDay(Calendar.getInstance().apply { timeInMillis = millis })

    /**
     * The rendered text also counts, so two formatters for the same time that were built on
     * different days are not equal.
     */
    override fun equals(other: Any?): Boolean =
        other is RangeFormatter && time == other.time && endTime.toString() == other.endTime.toString()

    override fun hashCode(): Int = 31 * time.hashCode() + endTime.toString().hashCode()
}
