package app.weather

import android.text.format.DateUtils
import java.util.Calendar

/** Days as the calendar provider counts them (Julian day numbers, as in its startDay / endDay columns). */
object TimeUtils {
    private const val EPOCH_JULIAN_DAY = 2440588

    /** The Julian day of [calendar]'s time in its time zone. */
    fun toJulianDay(calendar: Calendar): Int {
        // Local wall-clock time: the zone's offset at that instant, daylight time included, is
        // added first.
        val millis = calendar.timeInMillis + calendar.timeZone.getOffset(calendar.timeInMillis)
        // floorDiv keeps times before the epoch on the earlier day: -1 ms gives 2440587.
        return Math.floorDiv(millis, DateUtils.DAY_IN_MILLIS).toInt() + EPOCH_JULIAN_DAY
    }
}
