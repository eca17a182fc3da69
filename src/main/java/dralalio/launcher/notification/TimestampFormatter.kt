package dralalio.launcher.notification

import android.content.Context
import android.text.format.DateUtils

/** Formats [time]: as a short span from now ("5 min. ago") when [relative], else as its date and time. */
class TimestampFormatter(private val context: Context, private val time: Long, private val relative: Boolean) {
    fun format(): String {
        if (!relative) {
            // The absolute form always includes the date, even for a time today.
            return DateUtils.formatDateTime(
                context, time,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_MONTH
            )
        }
        // With minute resolution, a span is never shown in seconds.
        return DateUtils.getRelativeTimeSpanString(
            time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE
        ).toString()
    }
}
