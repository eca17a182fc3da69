/*
 * Holds one calendar event's data, exposes its display times and its span in days, and opens it in
 * a calendar app through an ACTION_VIEW intent on the event's content URI. Equality and hashing
 * use the stored, offset-shifted times. When no activity can take the intent, a fallback is shown
 * instead.
 */
package app.weather

import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.view.View
import dralalio.launcher.util.ActivityLaunchUtil

class CalendarEvent(
    val eventId: Long,
    val title: String,
    beginTime: Long,
    endTime: Long,
    val startDay: Int,
    val endDay: Int,
    val allDay: Boolean,
    val location: String?,
    val color: Int,
    private val offset: Int,
) {
    // The events of the glance line come without place and calendar colour
    constructor(eventId: Long, title: String, beginTime: Long, endTime: Long, startDay: Int, endDay: Int,
                allDay: Boolean, offset: Int) :
            this(eventId, title, beginTime, endTime, startDay, endDay, allDay, null, 0, offset)

    // All-day times are stored shifted back by the offset; openInCalendar adds it again
    private val startMillis = if (allDay) beginTime - offset else beginTime
    private val endMillis = if (allDay) endTime - offset else endTime

    /**
     * For all-day events this is the shifted value: with beginTime 1000 and offset 200 it returns
     * 800.
     */
    val displayBeginTime: Long
        get() = startMillis

    val displayEndTime: Long
        get() = endMillis

    /**
     * Counts day boundaries crossed: startDay 5 and endDay 7 give 2, and a single-day event gives
     * 0.
     */
    val span: Int
        get() = endDay - startDay

    /**
     * eventId, location, color and the day numbers are ignored, so two events with different ids
     * but the same title, times and all-day flag are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CalendarEvent) return false
        if (title != other.title) return false
        if (startMillis != other.startMillis) return false
        if (endMillis != other.endMillis) return false
        if (allDay != other.allDay) return false
        return true
    }

    /**
     * Uses exactly the fields equals compares; both must change together or equal events could
     * hash differently.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + startMillis.hashCode()
        result = 31 * result + endMillis.hashCode()
        result = 31 * result + allDay.hashCode()
        return result
    }

    fun openInCalendar(context: Context, src: View?) {
        val uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId)
        val intent = Intent(Intent.ACTION_VIEW).setData(uri)

        // Undoes the stored shift so the calendar receives the original begin and end times.
        val start = if (allDay) startMillis + offset else startMillis
        val end = if (allDay) endMillis + offset else endMillis

        if (allDay) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, 1)
        }

        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start)
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end)
        IntentHelper.prepareIntent(intent)

        // A null src leaves sourceBounds null.
        intent.sourceBounds = src?.screenRect

        val options = ActivityLaunchUtil.getLaunchOptions(src)
        // Default options are used only when no options could be built from src.
        val activityOptions = options ?: ActivityLaunchUtil.getDefaultLaunchOptions(context)

        try {
            context.startActivity(intent, activityOptions)
        } catch (e: ActivityNotFoundException) {
            ActionFallback.showFallback(context)
        } catch (e: Exception) {
            ActionFallback.showError(context, e)
        }
    }
}
