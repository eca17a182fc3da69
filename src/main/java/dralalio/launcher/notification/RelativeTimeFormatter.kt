package dralalio.launcher.notification

import android.content.Context
import android.text.format.DateUtils

/** [time] as seen from now: "in 25 minutes", or by days ([byDay]): "today", "tomorrow", "in 3 days". */
class RelativeTimeFormatter(
    private val context: Context,
    private val time: Long,
    private val byDay: Boolean = false,
) {
    fun format(): CharSequence {
        // Day resolution gives whole days, so an event later today reads "today" rather than "in 5
        // hours".
        val resolution = if (byDay) DateUtils.DAY_IN_MILLIS else DateUtils.MINUTE_IN_MILLIS
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), resolution)
    }
}
