/*
 * Builds the time text shown beside a group of calendar events, merged into one range that
 * supplies the title, bounds and day span. formatRange chooses what to show by comparing a given
 * moment with that range, then adds a count of the other events. Equality and hashing compare
 * validUntil, the range, the formatter and the count, but not the clock.
 */
package app.weather

import android.content.Context
import dralalio.launcher.notification.RangeFormatter
import java.util.Calendar

class TimeSpanLabel(
    context: Context,
    private val clock: TimeClockWidget,
    events: List<CalendarEvent>, val validUntil: Long
) {

    private val range = EventRanges.merge(events)
    private val timeFormatter = RangeFormatter(context, range.beginTime, range.allDay, true)

    private val extraCount = events.size - 1

    init {
        require(events.isNotEmpty())
    }

    val rangeLabel: CharSequence get() = range.title

    fun isToday(time: Long): Boolean = timeFormatter.isToday(time)

    /**
     * Example: a single-day range 9:00-10:00 queried at 9:30 with three events gives " •
     * 9:00-10:00 +2" in the clock's format; queried at or before 9:00, or for an all-day range, it
     * shows the formatter's endTime text instead.
     */
    fun formatRange(time: Long): CharSequence = buildString {
        append(" \u2022 ")
        if (range.allDay || time <= range.beginTime) {
            append(timeFormatter.endTime)
        } else if (range.dayCount != 0) {
            val d = TimeUtils.toJulianDay(Calendar.getInstance().apply { timeInMillis = time })
            if (d == range.startDay) {
                append(clock.formatTimeMillis(range.beginTime))
            } else if (d == range.endDay) {
                append('-')
                append(clock.formatTimeMillis(range.endTime))
            } else {
                append(timeFormatter.endTime)
            }
        } else {
            append(clock.formatTimeMillis(range.beginTime))
            append('-')
            append(clock.formatTimeMillis(range.endTime))
        }
        if (extraCount > 0) {
            append(" +").append(extraCount)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeSpanLabel) return false
        if (validUntil != other.validUntil) return false
        if (range != other.range) return false
        if (timeFormatter != other.timeFormatter) return false
        if (extraCount != other.extraCount) return false
        return true
    }

    override fun hashCode(): Int {
        var result = validUntil.hashCode()
        result = 31 * result + range.hashCode()
        result = 31 * result + timeFormatter.hashCode()
        result = 31 * result + extraCount
        return result
    }

}
