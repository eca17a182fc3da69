package app.weather

import android.content.Context
import dralalio.launcher.notification.RangeFormatter
import java.util.Calendar

class TimeSpanLabel(
    context: Context,
    private val numberFormatter: TimeClockWidget,
    slots: List<CalendarEvent>, val timestamp: Long
) {

    private val range = EventRanges.merge(slots)
    private val timeFormatter = RangeFormatter(context, range.beginTime, range.allDay, true)

    private val extraCount = slots.size - 1

    init {
        require(slots.isNotEmpty())
    }

    fun getRangeLabel(): CharSequence = range.title

    @get:JvmName("rangeLabelOf")
    val rangeLabel: CharSequence get() = getRangeLabel()

    fun isToday(time: Long): Boolean = timeFormatter.isToday(time)

    fun formatRange(time: Long): CharSequence = buildString {
        append(" \u2022 ")
        if (range.allDay || time <= range.beginTime) {
            append(timeFormatter.endTime)
        } else if (range.dayCount != 0) {
            val d = TimeUtils.toJulianDay(Calendar.getInstance().apply { timeInMillis = time })
            if (d == range.startDay) {
                append(numberFormatter.formatTimeMillis(range.beginTime))
            } else if (d == range.endDay) {
                append('-')
                append(numberFormatter.formatTimeMillis(range.endTime))
            } else {
                append(timeFormatter.endTime)
            }
        } else {
            append(numberFormatter.formatTimeMillis(range.beginTime))
            append('-')
            append(numberFormatter.formatTimeMillis(range.endTime))
        }
        if (extraCount > 0) {
            append(" +").append(extraCount)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeSpanLabel) return false
        if (timestamp != other.timestamp) return false
        if (range != other.range) return false
        if (timeFormatter != other.timeFormatter) return false
        if (extraCount != other.extraCount) return false
        return true
    }

    override fun hashCode(): Int {
        var result = timestamp.hashCode()
        result = 31 * result + range.hashCode()
        result = 31 * result + timeFormatter.hashCode()
        result = 31 * result + extraCount
        return result
    }

}
