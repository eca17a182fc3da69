package app.weather

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.CalendarContract
import android.view.View
import common.getColorCompat
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.SelectionSheet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Locale

class CalendarManager(internal val launcher: LauncherContext) {

    internal val context = launcher.context

    /**
     * Builds a calendar events where clause that includes the filter for calendar IDs
     * @param filterClause an optional pre-existing filter clause, may be null
     */
    private fun addCalendarIdFilter(filterClause: String?): String? {

        val calendarIds = loadCalendarIdFilter()
        if (calendarIds.isEmpty()) {
            return filterClause
        }

        return StringBuilder().also { builder ->

            if (!filterClause.isNullOrEmpty()) {
                builder.append(filterClause)
                builder.append(" AND ")
            }

            builder.append(CalendarContract.Instances.CALENDAR_ID)
            builder.append(" NOT IN (")

            calendarIds.forEachIndexed { index, id ->
                if (index != 0) {
                    builder.append(",")
                }
                builder.append(id)
            }

            builder.append(")")
        }.toString()
    }

    private fun loadCalendarIdFilter() : List<Long> {
        val entry = launcher.prefs.getString("dralalio.launcher.key.CALENDAR_ID_FILTER", "")
        if (entry.isNullOrEmpty()) {
            return emptyList()
        }

        return try {
            entry.split(",").map { it.toLong() }
        } catch (e : NumberFormatException) {
            emptyList()
        }
    }

    private fun buildInstanceUri(baseInstanceUri: Uri, start: Long, end: Long) : Uri {
        return baseInstanceUri.buildUpon().let { builder ->
            ContentUris.appendId(builder, start)
            ContentUris.appendId(builder, end)
            builder.build()
        }
    }

    fun requestCalendarPermission() {
        launcher.permissionManager.requestFromHost(
            launcher,
            "android.permission.READ_CALENDAR",
            R.string.dialog_permission_required_calendar_appointments
        )
    }

    fun showCalendarFilterSelection() {
        launcher.launch {

            when (launcher.permissionManager.requestPermission("android.permission.READ_CALENDAR")) {

                PermissionResult.GRANTED -> {

                    val calendars = withContext(Dispatchers.Default) {
                        getCalendarSources()
                    }

                    showFilterDialogFor(calendars)
                }

                PermissionResult.DENIED_ONCE -> {
                    requestCalendarPermission()
                }

                else -> Unit
            }
        }
    }

    internal fun showFilterDialogFor(calendars: List<EventSource>) {

        if (calendars.isEmpty()) {
            launcher.dialogManager.show(builder = NoCalendarsDialogContent)
            return
        }

        val all = calendars.map { it.id }

        // Visible calendars are the ones that are not filtered out
        val visibleCalendars = all - loadCalendarIdFilter()

        val selectionSheet = SelectionSheet(
            launcher,
            CalendarFilterSheetContent(this, calendars, visibleCalendars, all))

        launcher.dialogManager.show(selectionSheet)
    }

    /**
     * Displays a dialog instructing to the user how to bring up the agenda view.
     */
    private fun showCalendarOnboardingDialog() {

        launcher.dialogManager.show(false) {

            setTitleRes(R.string.calendar_dialog_title)

            setMessageRes(R.string.pref_calendar_agenda_launch_tip_short)

            setNeutralButton(
                R.layout.calendar_dialog_content_agenda_preview) { dialog, mainContentViewGroup ->

                val events = getPreviewEvents()

                val firstEvent = mainContentViewGroup.findViewById<View>(R.id.event_1)
                val secondEvent = mainContentViewGroup.findViewById<View>(R.id.event_2)

                EventRowHolder(firstEvent).bind(CalendarAdapter.EventItem(launcher, events[0]))
                EventRowHolder(secondEvent).bind(CalendarAdapter.EventItem(launcher, events[1]))

                firstEvent.alpha = 0f
                secondEvent.alpha = 0f

                // Fades the preview events in
                dialog.scope.launch {
                    firstEvent.animate().alpha(1f)
                    secondEvent.animate().alpha(1f)
                }
            }

            setButtonsRes(
                R.string.button_okay,
                handler = { dialog, _ ->
                    dialog.scope.launch {

                        when (dialog.appCore.permissionManager.requestPermission("android.permission.READ_CALENDAR")) {

                            PermissionResult.GRANTED -> {
                                dialog.appCore.onboarding.enableFlag(2L)
                                dialog.appCore.screens.refreshAdapter()
                                dialog.dismiss()
                            }

                            PermissionResult.DENIED_ONCE -> {
                                requestCalendarPermission()
                                dialog.dismiss()
                            }

                            else -> Unit
                        }
                    }
                })

            setCancelButton(OnboardingDismissAction)
        }
    }

    internal fun getCalendarSources(): List<EventSource> {
        val result = ArrayList<EventSource>()

        queryCalendars(
            CalendarContract.Calendars.CONTENT_URI
                .buildUpon()
                .build(),
            CALENDAR_PROJECTION,
            null,
            CalendarContract.Calendars.ACCOUNT_NAME + " ASC, " +
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " ASC, " +
                    CalendarContract.Calendars._ID + " ASC",
            CalendarCursorReader(result)
        )

        return result
    }

    private fun getEventsInRange(start: Long, end: Long, filter: String?): List<CalendarEvent> {
        if (PreviewMode.isEnabled()) {
            return getPreviewEvents()
        }

        val result = ArrayList<CalendarEvent>()
        val offset = launcher.timeClockWidget.offset

        queryEvents(start, end, INSTANCE_PROJECTION, filter, "begin ASC, event_id ASC",
            InstanceCursorReader(offset, result))

        return result
    }

    internal fun getPreviewEvents(): List<CalendarEvent> {
        if (PreviewMode.hasNoEvents()) {
            return emptyList()
        }

        val context = launcher.context

        val calendar = Calendar.getInstance()
        val today = TimeUtils.toJulianDay(calendar)
        val now = calendar.timeInMillis
        val offset = launcher.timeClockWidget.offset

        calendar.set(Calendar.HOUR_OF_DAY, 22)
        calendar.set(Calendar.MINUTE, 30)
        val movieNightStart = calendar.timeInMillis

        calendar.set(Calendar.HOUR_OF_DAY, 24)
        calendar.set(Calendar.MINUTE, 0)
        val movieNightEnd = calendar.timeInMillis

        calendar.add(Calendar.DAY_OF_YEAR, 2)
        val tripDay = TimeUtils.toJulianDay(calendar)
        val tripTime = calendar.timeInMillis

        calendar.add(Calendar.DAY_OF_YEAR, 5)
        val pickUpDay = TimeUtils.toJulianDay(calendar)

        calendar.set(Calendar.HOUR_OF_DAY, 10)
        calendar.set(Calendar.MINUTE, 0)
        val pickUpStart = calendar.timeInMillis

        calendar.set(Calendar.HOUR_OF_DAY, 10)
        calendar.set(Calendar.MINUTE, 15)
        val pickUpEnd = calendar.timeInMillis

        val lightBlue = context.getColorCompat(R.color.niagara_light_blue)
        val midBlue = context.getColorCompat(R.color.niagara_mid_blue)

        val birthday = context.getString(R.string.calendar_preview_event_birthday)
        val movieNight = context.getString(R.string.calendar_preview_event_movie_night)
        val trip = context.getString(R.string.calendar_preview_event_niagara_trip)
        val tripPickUp = context.getString(R.string.calendar_preview_event_niagara_trip_pick_up)

        return listOf(
            CalendarEvent(
                0L,
                birthday,
                now,
                now,
                today,
                today,
                true,
                "",
                lightBlue,
                offset),
            CalendarEvent(
                1L,
                movieNight,
                movieNightStart,
                movieNightEnd,
                today,
                today,
                false,
                "",
                midBlue,
                offset),
            CalendarEvent(
                2L,
                trip,
                tripTime,
                tripTime,
                tripDay,
                tripDay,
                true,
                context.getString(R.string.calendar_preview_event_niagara_trip_location),
                midBlue,
                offset),
            CalendarEvent(
                3L,
                tripPickUp,
                pickUpStart,
                pickUpEnd,
                pickUpDay,
                pickUpDay,
                false,
                "",
                midBlue,
                offset
            )
        )
    }

    internal fun saveCalendarIdFilter(calendars: List<Long>) {
        val value = calendars.joinToString(",")
        launcher.prefs.edit().putString("dralalio.launcher.key.CALENDAR_ID_FILTER", value).apply()
    }

    @SuppressLint("Recycle")
    private fun queryCalendars(
        source: Uri,
        projection: Array<String>,
        where: String?,
        sortOrder: String?,
        reader: (Cursor) -> Unit) {

        val cursor = try {
            this.context.contentResolver.query(source, projection, where, null, sortOrder)
        } catch (e: SecurityException) {
            null
        }

        cursor?.use(reader)
    }

    private fun queryEvents(
        start: Long,
        end: Long,
        projection: Array<String>,
        where: String?,
        sortOrder: String?,
        reader: (Cursor) -> Unit) {

        val uri = buildInstanceUri(CalendarContract.Instances.CONTENT_URI, start, end)
        queryCalendars(uri, projection, where, sortOrder, reader)
    }

    /**
     * Shows the calendar selection, or the onboarding dialog if it is still pending or
     * the calendar permission is missing without a [source].
     */
    fun showAgenda(source: CalendarSetupSource?) {
        val hasPermission = launcher.permissionManager.hasCalendarPermission()

        if (!launcher.onboarding.isPending(2L) && (hasPermission || source != null)) {
            CalendarSelector(launcher, this, source, hasPermission) { selector ->
                launcher.dialogManager.show(selector)
            }
        } else {
            showCalendarOnboardingDialog()
        }
    }

    /** Returns the events from now until the start of the day [days] days ahead */
    fun getEventsForDay(days: Int): List<CalendarEvent> {
        val startTime = Calendar.getInstance()
        val startMillis = startTime.timeInMillis

        startTime.add(Calendar.DATE, days)
        TimeUtils.resetToStartOfDay(startTime)
        val endMillis = startTime.timeInMillis

        return getEventsInRange(startMillis, endMillis - 1, addCalendarIdFilter(DECLINED_EVENTS_FILTER))
    }

    /** Query calendar instances between [start] and [end] */
    suspend fun getCalendarEvents(start: Long, end: Long): List<CalendarEvent> {
        return querySimpleCalendarEvents(start, end, addCalendarIdFilter(DECLINED_EVENTS_FILTER))
    }

    private suspend fun querySimpleCalendarEvents(start: Long, end: Long, where: String?): List<CalendarEvent> {
        if (!PreviewMode.isEnabled()) {
            val result = ArrayList<CalendarEvent>()
            val offset = launcher.timeClockWidget.offset

            // Events that start or end on the first day are sorted first
            val calendar = Calendar.getInstance().also { it.timeInMillis = start }
            val startDay = TimeUtils.toJulianDay(calendar)

            val sortOrder = String.format(
                Locale.ROOT,
                FIRST_DAY_FIRST_SORT_ORDER,
                startDay,
                startDay)

            queryEvents(start, end, EVENT_PROJECTION, where, sortOrder, EventCursorReader(offset, result))

            return result
        }

        if (PreviewMode.simulatesLoading()) {
            // Add delay for simulating loading
            delay(5000)
        }

        return getPreviewEvents()
    }

    fun createTimeViewIntent(millis: Long = Calendar.getInstance().timeInMillis): Intent {
        val uri = CalendarContract.CONTENT_URI
            .buildUpon()
            .appendPath("time")
            .let { builder ->
                ContentUris.appendId(builder, millis)
                builder.build()
            }

        return Intent(Intent.ACTION_VIEW).setData(uri)
    }

    fun showHomeEventsDialog() {

        val v = launcher.prefs.getBoolean("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", false)
        val v2 = launcher.purchaseManager.purchaseFlags().isPremium
        launcher.dialogManager.show(false, HomeEventsDialogBuilder(this, v2, v))
    }

    /**
     * A calendar as listed in the filter selection
     */
    data class EventSource(
        val id: Long,
        val name: String?,
        val accountName: String?
    )

    companion object {

        // Projection array for querying for calendars.
        private val CALENDAR_PROJECTION = arrayOf(
            CalendarContract.Calendars._ID,                           // 0
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,         // 1
            CalendarContract.Calendars.CALENDAR_COLOR,                // 2
            CalendarContract.Calendars.ACCOUNT_NAME                   // 3
        )

        // "AND calendar_id NOT IN (<id>,...)" is appended if calendars are filtered
        private const val DECLINED_EVENTS_FILTER = "selfAttendeeStatus != 2"

        private val EVENT_PROJECTION = arrayOf(
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.START_DAY,
            CalendarContract.Instances.END_DAY,
            CalendarContract.Instances.ALL_DAY)

        private val INSTANCE_PROJECTION = arrayOf(
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.START_DAY,
            CalendarContract.Instances.END_DAY,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.CALENDAR_ID,
            CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.DISPLAY_COLOR)

        private const val FIRST_DAY_FIRST_SORT_ORDER =
            "startDay = %d DESC, " +
                    "endDay = %d DESC, " +
                    "startDay ASC, " +
                    "allDay ASC, " +
                    "begin ASC, " +
                    " event_id ASC"
    }
}
