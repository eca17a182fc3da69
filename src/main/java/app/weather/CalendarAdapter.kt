/*
 * Builds the rows of a calendar panel: a horizontal strip of hourly weather, day headers with
 * daily forecasts, calendar events and action buttons. refreshAdapterItems reads the timeline and
 * events from the TimeFormatter data source, fills the shared HourlyWeatherAdapter through
 * buildWeatherItems, then assembles CalendarItem objects and hands them to items.replaceAll; the
 * init block runs it once at construction. CalendarItem.compareTo orders items by CalendarDay and
 * then by ViewType, so a day's header precedes its events, and buttons placed on the CalendarDay
 * of Long.MAX_VALUE sort after every real day. View holders are picked by the layout id each item
 * reports, and clicks that open another activity call refreshCalendarAfterReturningHome, which
 * reloads events once after the next tick. lastUpdated and today are reset on every refresh and
 * read by the item builders.
 */
package app.weather

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.provider.CalendarContract
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import common.Logger
import common.getColorCompat
import dralalio.launcher.R
import dralalio.launcher.backend.model.common.DailyTemperatures
import dralalio.launcher.backend.model.common.DailyWeatherDataPoint
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.notification.RelativeTimeFormatter
import dralalio.launcher.purchase.PurchaseFeature
import dralalio.launcher.util.ActivityLaunchUtil
import dralalio.launcher.util.DrawableUtils.getDrawable
import dralalio.launcher.util.SwitchCaseException
import java.util.Calendar
import java.util.Locale
import java.util.Random
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CalendarAdapter(
    private val core: LauncherContext,
    override val context: Context,
    private val dataSource: TimeFormatter,
    private val noCalendarPermission: Boolean
) : ItemModelAdapter<CalendarAdapter.CalendarItem>(CalendarItem::class.java) {
    /**
     * When true, the delayed reload in refreshCalendarAfterReturningHome still refreshes the event
     * cache but skips dataSource.update and the rebuild.
     */
    var refreshing = false

    /**
     * Captured once at construction and used to pick the hour and hour:minute patterns for weather
     * entries.
     */
    private val locale = Locale.getDefault()

    /**
     * Tint used for event icons whose event color is 0.
     */
    private val accentColor = context.getColorCompat(R.color.niagara_mid_blue)

    /**
     * Time of the last refresh; it filters out finished single-day events, places today's header
     * and feeds the ">N" minutes label of rain entries.
     */
    private var lastUpdated = System.currentTimeMillis()
    private var today = CalendarDay(lastUpdated)

    /**
     * One instance shared by every HourlyWeatherViewHolder; each refresh replaces its items in
     * place.
     */
    private val hourlyAdapter: HourlyWeatherAdapter = HourlyWeatherAdapter(context)

    /**
     * Property initializers and init blocks run in declaration order, so this must stay below
     * hourlyAdapter and the other fields that refreshAdapterItems reads.
     */
    init {
        refreshAdapterItems()
    }

    /**
     * Ordinals break ties between items of the same day in CalendarItem.compareTo, so reordering
     * these constants changes the display order within a day.
     */
    enum class ViewType {
        HOURLY_WEATHER,
        HEADER,
        EVENT,
        BUTTON,
    }

    companion object

    /**
     * Returns up to three buttons on the Long.MAX_VALUE day: a permission request when calendar
     * access is missing, otherwise a random promotion for non-pro licenses, and always a centered
     * button that opens the calendar's time view; listOfNotNull drops the ones not built.
     */
    private fun buildButtonItems(): List<ButtonItem> {
        val noPermissionButton = if (noCalendarPermission) {
            ButtonItem(
                context,
                CalendarDay(Long.MAX_VALUE),
                R.drawable.ic_event_24dp,
                R.string.calendar_dialog_show_appointments,
                order = 1,
                action = {
                    core.launch {
                        // The request runs in a coroutine on core; any result other than the two
                        // handled ones does nothing.
                        when (core.permissionManager.requestPermission("android.permission.READ_CALENDAR")) {
                            PermissionResult.GRANTED -> core.calendarProvider.updateEventCache()
                            PermissionResult.DENIED_FOREVER -> core.permissionManager.openSettings()
                            else -> {}
                        }
                    }
                },
            )
        } else null
        var promotionButton: ButtonItem? = null
        // The promotion is shown only when there is no permission button, so at most one order-1
        // button exists.
        if (!core.purchaseManager.license.isPro && noPermissionButton == null) {
            val day = CalendarDay(Long.MAX_VALUE)
            val showPurchase: (View) -> Unit = { view ->
                core.purchaseManager.showPurchaseScreen(view, PurchaseFeature.FEATURE_PREVIEW)
            }
            // Picks one of three promotion tiles at random.
            promotionButton = when (Random().nextInt(3)) {
                0 -> ButtonItem(
                    context,
                    day,
                    R.drawable.ic_home_24dp,
                    R.string.calendar_dialog_promotion_at_a_glance,
                    subtitle = core.purchaseManager.promotionText,
                    order = 1,
                    layoutRes = R.layout.calendar_tile_promotion,
                    action = showPurchase,
                )

                1 -> ButtonItem(
                    context,
                    day,
                    R.drawable.ic_sun_24dp,
                    R.string.calendar_dialog_promotion_weather,
                    subtitle = core.purchaseManager.promotionText,
                    order = 1,
                    layoutRes = R.layout.calendar_tile_promotion,
                    action = showPurchase,
                )

                else -> ButtonItem(
                    context,
                    day,
                    R.drawable.ic_calendar_view_day_24dp,
                    R.string.calendar_dialog_promotion_more_appointments,
                    subtitle = core.purchaseManager.promotionText,
                    order = 1,
                    layoutRes = R.layout.calendar_tile_promotion,
                    action = showPurchase,
                )
            }
        }
        // Under ButtonItem.compareTo the order-1 button precedes the order-2 expand button.
        return listOfNotNull(
            noPermissionButton,
            promotionButton,
            ButtonItem(
                context,
                CalendarDay(Long.MAX_VALUE),
                R.drawable.ic_expand_less_24dp,
                0,
                subtitleRes = 0,
                order = 2,
                layoutRes = R.layout.calendar_tile_button_centered,
                action = { view ->
                    val intent = core.calendarManager.createTimeViewIntent()
                    val launchContext = context
                    IntentHelper.prepareIntent(intent)
                    intent.sourceBounds = view.screenRect
                    val options = ActivityLaunchUtil.getLaunchOptions(view)
                        ?: ActivityLaunchUtil.getDefaultLaunchOptions(launchContext)
                    try {
                        // Activity launch failures are reported to the user instead of
                        // propagating, and the delayed reload is scheduled either way.
                        launchContext.startActivity(intent, options)
                    } catch (e: ActivityNotFoundException) {
                        Logger.showActivityNotFound(launchContext)
                    } catch (e: Exception) {
                        Logger.showError(launchContext, e)
                    }
                    refreshCalendarAfterReturningHome()
                }
            )
        )
    }

    /**
     * Maps the layout id returned by each item's getItemType to its holder; the three button
     * layouts share ButtonViewHolder and any other id throws SwitchCaseException.
     */
    override fun createViewHolder(view: View, viewType: Int): BoundViewHolder<out CalendarItem> {
        return when (viewType) {
            R.layout.calendar_tile_button, R.layout.calendar_tile_button_centered, R.layout.calendar_tile_promotion -> {
                ButtonViewHolder(view)
            }

            R.layout.calendar_tile_event -> {
                EventViewHolder(view)
            }

            R.layout.calendar_tile_header -> {
                HeaderViewHolder(view)
            }

            R.layout.calendar_tile_recycler_view_horizontal -> {
                HourlyWeatherViewHolder(view)
            }

            else -> throw SwitchCaseException(viewType)
        }
    }

    /**
     * Combines event, hourly and sunrise/sunset entries into one time-sorted list and marks two
     * entries with atStart: the first one from tomorrow onward and the first one after now.
     */
    private fun buildWeatherItems(t: Timeline): List<HourlyWeatherAdapter.Item> {
        val data = ArrayList<HourlyWeatherAdapter.Item>(t.hourly.size + 4)
        addEventItems(t, data)
        val lastItem = data.lastOrNull()
        // Hourly entries at or before the last event entry's time are skipped; with no events the
        // cutoff is t.now.
        addHourlyItems(t, data, lastItem?.time ?: t.now)
        addDailyItems(t, data)
        // The three groups are appended separately, so sorting by time is needed to interleave
        // them.
        data.sortBy { it.time }
        // firstOf is advanced one day and passed through startOfDay; the first entry at or after
        // that instant gets atStart.
        val firstOf = Calendar.getInstance()
        firstOf.add(Calendar.DAY_OF_YEAR, 1)
        firstOf.startOfDay()
        val tomorrowStart = firstOf.timeInMillis
        data.firstOrNull { i -> i.time >= tomorrowStart }?.atStart = true
        // Example: entries at 9:50, 10:05 and 11:00 with now at 10:00 give index 0, so the 10:05
        // entry is flagged; with no entry before now nothing is flagged here, and the size check
        // stops a flag past the end.
        val index = data.indexOfLast { item -> item.time < t.now }
        if (index != -1 && data.size > index + 1) {
            data[index + 1].atStart = true
        }
        return data
    }

    /**
     * Returns a one-character string whose space carries the tinted icon, sized to 18 scaled
     * pixels and aligned to the text bottom.
     */
    private fun createIconSpan(iconRes: Int): CharSequence {
        val drawable = getDrawable(context, iconRes)
        drawable.tintDrawable(context.resolveAttributeData(R.attr.onBackgroundSecondaryColor))
        val dimen = (18 * context.resources.displayMetrics.scaledDensity).roundToInt()
        drawable.setBounds(0, 0, dimen, dimen)
        val span = ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM)
        return SpannableStringBuilder().append(" ", span, 0)
    }

    /**
     * Adds one entry per hour strictly after the cutoff, labelled with the locale's hour pattern
     * and showing temperature in the user's units plus precipitation when there is any; hours with
     * no icon resource are skipped.
     */
    private fun addHourlyItems(t: Timeline, data: MutableList<HourlyWeatherAdapter.Item>, after: Long) {
        val imperial = !core.weather.useMetricUnits()
        val template = DateFormat.getBestDateTimePattern(locale, if (DateFormat.is24HourFormat(context)) "H" else "hh")
        t.hourly.forEach { hourly ->
            if (hourly.time > after) {
                val text = DateFormat.format(template, hourly.time)
                val time = hourly.time
                val iconResource = hourly.condition?.let { c -> WeatherManager.getIconResource(c) }
                if (iconResource != null) {
                    val info = buildString {
                        append(
                            WeatherManager.formatTemperature(
                                if (imperial) hourly.temperatureImperial else hourly.temperatureMetric
                            )
                        )
                        val precipitation =
                            WeatherManager.formatPrecipitation(hourly.precipitation, hourly.condition)
                        if (precipitation != null) {
                            append(' ')
                            append(precipitation)
                        }
                    }

                    data += HourlyWeatherAdapter.Item(
                        time,
                        context,
                        iconResource,
                        text,
                        info,
                        hourly,
                    )
                }
            }
        }
    }

    /**
     * Turns each event into a short countdown entry with temperature and, for rain, precipitation
     * chance; the last event shows temperature only.
     */
    private fun addEventItems(t: Timeline, data: MutableList<HourlyWeatherAdapter.Item>) {
        val events = t.events
        // Events reaching past the next 30 minutes get an extra entry at that point.
        val rangeEnd = t.now + 1800000
        events.forEach { event ->
            val duration = event.startTime - t.now
            val minute = 60000L
            val shortText: String = if (duration < minute) {
                context.getString(R.string.now_string_shortest)
            } else {
                // Rounded to the nearest five minutes.
                val minutes = (30000 + duration).toInt() / 60000 / 5 * 5
                val suffix = if (duration < 300000) "<5" else "~$minutes"
                // The plural form is chosen from the rounded count, then the digits in the
                // resulting text are replaced by the suffix.
                context.resources.getQuantityString(
                    R.plurals.duration_minutes_shortest_future,
                    minutes,
                    minutes
                ).replace(
                    minutes.toString(),
                    suffix,
                )
            }
            val description = StringBuilder()
            val temperature = WeatherManager.formatTemperature(event.temperature)
            description.append(temperature)
            if (event.isRain) {
                val text = WeatherManager.formatPrecipitationChance(event.precipitation, true)
                if (text != null) {
                    description.append(' ')
                    description.append(text)
                }
            }
            data += HourlyWeatherAdapter.Item(
                event.startTime,
                context,
                event.iconRes,
                shortText,
                if (event == events.last()) temperature else description.toString(),
            )
            // Adds a second entry at rangeEnd for rain that lasts at least until then and starts
            // more than 2.5 minutes before it.
            if (event.endTime >= rangeEnd && event.isRain &&
                (rangeEnd - event.startTime).toFloat() / 60000 > 2.5F
            ) {
                // Measured from lastUpdated, not t.now; when both are equal, (1800000 + 30000) /
                // 60000 = 30 gives ">30".
                val minutes = ((rangeEnd - lastUpdated + 30000) / minute).toInt()
                val suffix = ">$minutes"
                val text = context.resources.getQuantityString(
                    R.plurals.duration_minutes_shortest_future,
                    minutes,
                    minutes
                ).replace(
                    minutes.toString(),
                    suffix,
                )
                data += HourlyWeatherAdapter.Item(
                    rangeEnd,
                    context,
                    event.iconRes,
                    text,
                    description.toString(),
                )
            }
        }
    }

    /**
     * Adds sunrise and sunset entries that are still in the future, using up and down arrow icons
     * as the info text.
     */
    private fun addDailyItems(t: Timeline, data: MutableList<HourlyWeatherAdapter.Item>) {
        val daily = t.daily
        if (daily.isEmpty()) {
            return
        }
        val sunrise = createIconSpan(R.drawable.ic_expand_less_24dp)
        val sunset = createIconSpan(R.drawable.ic_expand_more_24dp)
        val template = DateFormat.getBestDateTimePattern(locale, if (DateFormat.is24HourFormat(context)) "H:mm" else "hh:mm")
        for (d in daily) {
            // Stops at the first day past the timeline end, so later days are not examined.
            if (d.time > t.end) {
                break
            }
            // Sunrise and sunset arrive in seconds and are converted to milliseconds before
            // comparing with t.now.
            val rise = d.sunrise * 1000L
            if (rise > t.now) {
                data += HourlyWeatherAdapter.Item(
                    rise,
                    context,
                    R.drawable.ic_weather_twilight,
                    DateFormat.format(template, rise),
                    sunrise,
                )
            }
            val set = d.sunset * 1000L
            if (set > t.now) {
                data += HourlyWeatherAdapter.Item(
                    set,
                    context,
                    R.drawable.ic_weather_twilight,
                    DateFormat.format(template, set),
                    sunset,
                )
            }
        }
    }

    /**
     * Rebuilds both the hourly strip and the main list from the data source; calling it again
     * replaces everything with a fresh snapshot.
     */
    fun refreshAdapterItems() {
        lastUpdated = System.currentTimeMillis()
        today = CalendarDay(lastUpdated)
        val timeline = dataSource.timeline

        // A null timeline leaves the hourly strip empty, which also drops the HourlyWeatherItem
        // below.
        val data = timeline?.let { buildWeatherItems(it) } ?: emptyList()
        hourlyAdapter.setItems(data)
        val events = ArrayList<EventItem>()
        for (cal in dataSource.events) {
            // Single-day events stay listed until their display end time passes.
            if (cal.span == 0) {
                if (cal.displayEndTime >= lastUpdated) {
                    events += EventItem(
                        core,
                        cal,
                    )
                }
            } else {
                // A multi-day event gets one entry per remaining day.
                val isAllDay = cal.allDay
                val calendar = Calendar.getInstance()
                calendar.startOfDay()
                val todayStart = calendar.timeInMillis
                // Each copy starts at the event's begin time shifted by whole days, not at
                // midnight; an event spanning 2 extra days yields copies titled (1/3), (2/3) and
                // (3/3).
                calendar.timeInMillis = cal.displayBeginTime
                val lastDay = cal.span
                val dayCount = lastDay + 1
                for (i in 0 until dayCount) {
                    val dayStart = calendar.timeInMillis
                    // Copies dated before the start of today are skipped, but the day counter
                    // still advances so numbering stays correct.
                    if (dayStart >= todayStart) {
                        events += EventItem(
                            core,
                            cal,
                            dayStart,
                            cal.title + " (" + (i + 1) + "/" + dayCount + ")",
                            if (!isAllDay && i == 0) cal.displayBeginTime else null,
                            if (!isAllDay && i == lastDay) cal.displayEndTime else null,
                        )
                    }
                    // The calendar is not advanced after the last copy because it is no longer
                    // read.
                    if (i != lastDay) {
                        calendar.add(Calendar.DAY_OF_YEAR, 1)
                    }
                }
            }
        }

        // Placed on today with order 0; under compareTo it follows today's header and events.
        val createEventButtonItem = ButtonItem(
            context,
            today,
            R.drawable.ic_add_24dp,
            R.string.calendar_dialog_create_event,
            order = 0,
            action = { view ->
                val intent = Intent(Intent.ACTION_INSERT)
                intent.data = CalendarContract.Events.CONTENT_URI
                val launchContext = context
                IntentHelper.prepareIntent(intent)
                intent.sourceBounds = view.screenRect
                val options = ActivityLaunchUtil.getLaunchOptions(view)
                    ?: ActivityLaunchUtil.getDefaultLaunchOptions(launchContext)
                try {
                    launchContext.startActivity(intent, options)
                } catch (e: ActivityNotFoundException) {
                    Logger.showActivityNotFound(launchContext)
                } catch (e: Exception) {
                    Logger.showError(launchContext, e)
                }
                refreshCalendarAfterReturningHome()
            },
        )
        // HeaderItem equality is by day, and HashSet.add keeps the first item for a day, so the
        // weather-backed headers added first win over the plain headers for today and event days.
        val dailyKeys = HashSet<HeaderItem>()
        dataSource.timeline?.daily?.forEach { w ->
            dailyKeys += HeaderItem(w.time, w)
        }
        // Guarantees a header for today even with no weather or events.
        dailyKeys += HeaderItem(lastUpdated)
        for (event in events) {
            dailyKeys += HeaderItem(event.time)
        }
        val adapterItems = ArrayList<CalendarItem>()
        // The weather strip is listed only when buildWeatherItems produced entries.
        if (hourlyAdapter.itemCount > 0) {
            adapterItems += HourlyWeatherItem(
                lastUpdated,
            )
        }
        // Without calendar permission the create-event button is omitted; buildButtonItems offers
        // the permission request instead.
        if (!noCalendarPermission) {
            adapterItems += createEventButtonItem
        }
        adapterItems.addAll(dailyKeys)
        adapterItems.addAll(events)
        adapterItems.addAll(buildButtonItems())
        items.replaceAll(adapterItems)
    }

    /**
     * Registers a one-shot tick listener; each call adds a new listener, and each one reloads
     * independently.
     */
    private fun refreshCalendarAfterReturningHome() {
        val lifecycleListener = object : Tickable {
            private var started = false

            override fun onTick(time: Long) {
                // Further ticks during the five-second delay return here, so only one coroutine
                // starts per listener.
                if (started) {
                    return
                }
                started = true
                val listener = this
                // Five seconds after the launcher is back, events are reloaded once.
                core.launch {
                    delay(5000L)
                    // The listener is removed only after the delay, which is why the started flag
                    // is needed meanwhile.
                    core.tickListeners.removeListener(listener)
                    core.calendarProvider.updateEventCache()
                    if (!refreshing) {
                        dataSource.update()
                        refreshAdapterItems()
                    }
                }
            }

            override fun onStop() {}
        }
        core.tickListeners.addListener(lifecycleListener)
    }

    /**
     * Base for every row; items of the same CalendarDay are ordered by their ViewType.
     */
    abstract class CalendarItem(
        val startTime: CalendarDay,
        type: ViewType,
    ) : ItemAdapter.SortableItem<CalendarItem> {
        constructor(millis: Long, type: ViewType) : this(
            CalendarDay(millis),
            type
        )

        /**
         * Stored as the enum ordinal so ties compare by subtraction.
         */
        private val viewType = type.ordinal

        /**
         * Example: a header and an event on the same day compare as 1 - 2 = -1, so the header
         * comes first.
         */
        override fun compareTo(other: CalendarItem): Int {
            val timeCompare = startTime.compareTo(other.startTime)
            return if (timeCompare == 0) viewType - other.viewType
            else timeCompare
        }
    }

    /**
     * Defaults describe a single-day event; multi-day copies pass their own time, numbered title
     * and partial range.
     */
    class EventItem(
        private val core: LauncherCore,
        private val event: CalendarEvent,
        val time: Long = event.displayBeginTime,
        val title: String = event.title,
        start: Long? = if (!event.allDay) event.displayBeginTime else null,
        end: Long? = if (!event.allDay) event.displayEndTime else null,
    ) : CalendarItem(time, ViewType.EVENT) {
        val color: Int = event.color
        /**
         * False for all-day copies and all-day events, which then show only the location.
         */
        private val hasTimeRange: Boolean = start != null || end != null
        /**
         * Must stay below hasTimeRange, which buildDescription reads; declared earlier it would
         * still be false.
         */
        val description: String? = buildDescription(event.location, start, end)

        init {
            ColorIcon(core.context, color)
        }

        /**
         * Builds "start - end", then " • " and the relative time when a start exists, then the
         * location on a new line; with no time range it returns the non-blank location or null.
         */
        private fun buildDescription(text: String?, start: Long?, end: Long?): String? {
            val hasText = !text.isNullOrBlank()
            if (!hasTimeRange) {
                return if (!hasText) null else text
            }
            val builder = StringBuilder()
            val formatter = core.timeClockWidget
            if (start != null) {
                builder.append(formatter.formatTimeMillis(start))
            }
            if (end != null) {
                builder.append(" - ")
                builder.append(formatter.formatTimeMillis(end))
            }
            if (start != null) {
                val relative = RelativeTimeFormatter(core.context, start)
                builder.append(" \u2022 ")
                builder.append(relative.format())
            }
            if (hasText) {
                builder.append('\n')
                builder.append(text)
            }
            return builder.toString()
        }

        fun open(context: Context, view: View) {
            event.openInCalendar(context, view)
        }

        /**
         * Copies of a multi-day event share an eventId and therefore match each other here.
         */
        override fun isSameItem(other: CalendarItem): Boolean =
            other is EventItem && event.eventId == other.event.eventId

        /**
         * After day and type, untimed events come before timed ones, then earlier times, then
         * lower event ids.
         */
        override fun compareTo(other: CalendarItem): Int {
            val compare = super.compareTo(other)
            if (compare != 0) {
                return compare
            }
            // Equal base comparison means equal ViewType, and only EventItem uses EVENT.
            require(other is EventItem)
            val rangeCompare = hasTimeRange.compareTo(other.hasTimeRange)
            if (rangeCompare != 0) {
                return rangeCompare
            }
            val timeCompare = time.compareTo(other.time)
            if (timeCompare != 0) {
                return timeCompare
            }
            return event.eventId.compareTo(other.event.eventId)
        }

        /**
         * Only title and description are compared; a color change alone counts as the same
         * content.
         */
        override fun isContentSame(other: CalendarItem): Boolean {
            require(other is EventItem)
            if (title != other.title) return false
            return description == other.description
        }

        override fun getItemType(): Int = R.layout.calendar_tile_event
    }

    /**
     * Carries no data of its own; the strip's content lives in the shared hourlyAdapter.
     */
    class HourlyWeatherItem(
        time: Long,
    ) : CalendarItem(time, ViewType.HOURLY_WEATHER) {
        private val layoutRes = R.layout.calendar_tile_recycler_view_horizontal

        override fun getItemType(): Int = layoutRes

        override fun isContentSame(other: CalendarItem) = true

        /**
         * There is at most one such item per list, so any two are treated as the same unchanged
         * row.
         */
        override fun isSameItem(other: CalendarItem) = true
    }

    /**
     * A calendar date in the default time zone, reduced to year and day of year for comparison and
     * hashing.
     */
    class CalendarDay(startMillis: Long) : Comparable<CalendarDay> {
        private val dayOfYear: Int
        private val year: Int

        init {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = startMillis
            dayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
            year = calendar.get(Calendar.YEAR)
        }

        /**
         * Year first, then day of year; a later day always compares greater, including across a
         * year boundary.
         */
        override fun compareTo(other: CalendarDay): Int {
            val yearCompare = year - other.year
            return if (yearCompare != 0) yearCompare
            else {
                dayOfYear - other.dayOfYear
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is CalendarDay) return false

            if (dayOfYear != other.dayOfYear) return false

            return year == other.year
        }

        override fun hashCode(): Int {
            return dayOfYear * 31 + year
        }
    }

    /**
     * Inner so it can reach core and the adapter context; the texts are formatted once at
     * construction and stay fixed until the next refresh.
     */
    inner class HeaderItem(
        private val startMillis: Long,
        private val source: DailyWeatherDataPoint? = null,
    ) : CalendarItem(startMillis, ViewType.HEADER) {
        private val header: CharSequence = core.timeClockWidget.formatMillis(startMillis)
        private val times: CharSequence = RelativeTimeFormatter(context, startMillis, true).format()
        private val extra: CharSequence? = buildSubtitle()
        private val weatherIcon: Drawable? =
            source?.condition?.let { condition ->
                getDrawable(context, WeatherManager.getIconResource(condition))
            }

        /**
         * Returns "min / max", then precipitation if any, then " • " and the condition
         * description, in the user's units; null when there is no daily weather.
         */
        private fun buildSubtitle(): CharSequence? {
            if (source == null) return null
            val temperatures: DailyTemperatures = if (!core.weather.useMetricUnits()) source.temperatureImperial
            else source.temperatureMetric
            val temperatureText =
                StringBuilder(
                    WeatherManager.formatTemperature(temperatures.min) + " / " +
                        WeatherManager.formatTemperature(temperatures.max)
                )
            WeatherManager.formatPrecipitation(
                source.precipitation,
                source.condition,
            )?.let { precipitationText ->
                temperatureText.append(" ")
                temperatureText.append(precipitationText)
            }
            source.condition?.description?.let {
                temperatureText.append(" \u2022 ")
                temperatureText.append(it)
            }
            return temperatureText.toString()
        }

        fun getHeaderText(): CharSequence = header

        fun getIconDrawable(): Drawable? = weatherIcon

        override fun isSameItem(other: CalendarItem): Boolean =
            other is HeaderItem && startTime == other.startTime

        /**
         * Compares the formatted texts, so a header whose relative time text changed counts as
         * changed content.
         */
        override fun isContentSame(other: CalendarItem): Boolean {
            require(other is HeaderItem)
            if (header != other.header) return false
            if (times != other.times) return false
            return extra == other.extra
        }

        /**
         * Equality and hash use only the day, which lets the HashSet in refreshAdapterItems keep
         * one header per day.
         */
        override fun equals(other: Any?): Boolean =
            this === other || (other is HeaderItem && startTime == other.startTime)

        override fun hashCode(): Int = startTime.hashCode()

        fun getTimeText() = times

        fun getSubtitle() = extra

        fun getStart() = startMillis

        override fun getItemType(): Int = R.layout.calendar_tile_header
    }

    /**
     * A res id of 0 means no text or subtitle; explicit text or subtitle arguments override the
     * resource lookup.
     */
    class ButtonItem(
        context: Context,
        startTime: CalendarDay,
        iconRes: Int,
        @StringRes private val textRes: Int,
        val text: CharSequence? = if (textRes != 0) context.getText(textRes) else null,
        @StringRes
        private val subtitleRes: Int = 0,
        val subtitle: CharSequence? = if (subtitleRes != 0) context.getText(subtitleRes) else null,
        private val order: Int,
        @LayoutRes
        private val layoutRes: Int = R.layout.calendar_tile_button,
        val action: (View) -> Unit,
    ) : CalendarItem(startTime, ViewType.BUTTON) {
        val icon: Drawable = getDrawable(context, iconRes)

        /**
         * Matched by resource ids, so the centered button with both ids 0 matches any other button
         * with both ids 0.
         */
        override fun isSameItem(other: CalendarItem): Boolean =
            other is ButtonItem && textRes == other.textRes && subtitleRes == other.subtitleRes

        override fun getItemType(): Int = layoutRes

        /**
         * Example: on the same day, an order-1 button against the order-2 expand button gives 1 -
         * 2 = -1, so it comes first.
         */
        override fun compareTo(other: CalendarItem): Int {
            val compare = super.compareTo(other)
            if (compare != 0) {
                return compare
            }
            require(other is ButtonItem)
            return order - other.order
        }

        override fun isContentSame(other: CalendarItem): Boolean = true
    }

    /**
     * Binds title, optional description and a color-tinted icon for an event row.
     */
    inner class EventViewHolder(view: View) : BoundViewHolder<EventItem>(view) {
        private val headerText: TextView = view.findViewById(R.id.header_text_view)
        private val contentText: TextView = view.findViewById(R.id.content_text_view)
        private val iconView: ImageView = view.findViewById(R.id.icon_image_view)

        override fun onBind(e: EventItem) {
            headerText.text = e.title
            val description = e.description
            if (!description.isNullOrEmpty()) {
                contentText.visibility = View.VISIBLE
                contentText.text = description
            } else {
                contentText.visibility = View.GONE
            }
            // The listener is set on every bind so it always captures the currently bound item.
            itemView.setOnClickListener { clicked ->
                e.open(itemView.context, clicked)
                refreshCalendarAfterReturningHome()
            }
            val color = e.color
            ImageViewCompat.setImageTintList(
                iconView,
                ColorStateList.valueOf(if (color == 0) accentColor else color)
            )
        }
    }

    /**
     * The click handler opens the calendar's time view at the header's start time, reporting
     * launch failures, then schedules the delayed reload.
     */
    inner class HeaderViewHolder(view: View) : BoundViewHolder<HeaderItem>(view) {
        private val dateText: TextView = itemView.findViewById(R.id.date_text_view)
        private val timeUntilText: TextView = itemView.findViewById(R.id.time_until_text_view)
        private val descriptionText: TextView = itemView.findViewById(R.id.description_text_view)
        private val iconView: ImageView = itemView.findViewById(R.id.icon_image_view)

        init {
            bindClickListener(this, itemView) { clicked: View, item: HeaderItem ->
                val intent = core.calendarManager.createTimeViewIntent(item.getStart())
                val launchContext = context
                IntentHelper.prepareIntent(intent)
                intent.sourceBounds = clicked.screenRect
                val options = ActivityLaunchUtil.getLaunchOptions(clicked)
                    ?: ActivityLaunchUtil.getDefaultLaunchOptions(launchContext)
                try {
                    launchContext.startActivity(intent, options)
                } catch (e: ActivityNotFoundException) {
                    Logger.showActivityNotFound(launchContext)
                } catch (e: Exception) {
                    Logger.showError(launchContext, e)
                }
                refreshCalendarAfterReturningHome()
            }
        }

        override fun onBind(e: HeaderItem) {
            dateText.text = e.getHeaderText()
            timeUntilText.text = e.getTimeText()
            val subtitle = e.getSubtitle()
            if (!subtitle.isNullOrEmpty()) {
                descriptionText.visibility = View.VISIBLE
                descriptionText.text = subtitle
            } else {
                descriptionText.visibility = View.GONE
            }
            // The icon is hidden when the day has no weather condition.
            iconView.visibility = if (e.getIconDrawable() == null) View.GONE else View.VISIBLE
            iconView.setImageDrawable(e.getIconDrawable())
        }
    }

    /**
     * The click handler runs the bound item's action with the clicked view.
     */
    inner class ButtonViewHolder(view: View) : BoundViewHolder<ButtonItem>(view) {
        private val headerText: TextView = itemView.findViewById(R.id.header_text_view)
        /**
         * Nullable; when the inflated layout has no content view, the subtitle step is skipped.
         */
        private val contentText: TextView? = view.findViewById(R.id.content_text_view)
        private val iconView: ImageView = itemView.findViewById(R.id.icon_image_view)

        init {
            bindClickListener(this, itemView) { clicked: View, item: ButtonItem -> item.action(clicked) }
        }

        override fun onBind(e: ButtonItem) {
            val text = e.text
            if (!text.isNullOrEmpty()) {
                headerText.visibility = View.VISIBLE
                headerText.text = text
            } else {
                headerText.visibility = View.GONE
            }
            contentText?.let {
                val secondary = e.subtitle
                if (!secondary.isNullOrEmpty()) {
                    it.visibility = View.VISIBLE
                    it.text = secondary
                } else {
                    it.visibility = View.GONE
                }
            }
            iconView.setImageDrawable(e.icon)
        }
    }

    /**
     * Hosts the shared hourlyAdapter in a horizontal list and fades the scroll hint as the list
     * leaves or returns to its start.
     */
    inner class HourlyWeatherViewHolder(view: View) : BoundViewHolder<HourlyWeatherItem>(view) {
        private val recyclerView: RecyclerView = itemView.findViewById(R.id.recycler_view)
        private val scrollHint: View = itemView.findViewById(R.id.scroll_hint)
        /**
         * Starts true to match the list's initial position; the hint is toggled only when this
         * value changes.
         */
        private var atStart = true

        init {
            recyclerView.apply {
                adapter = hourlyAdapter
                itemAnimator = null
                // Shows the scroll hint only while the list is at its start.
                val scrollListener = object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // canScrollHorizontally(-1) is false at the left edge, which means the
                        // list is at its start.
                        val value = !recyclerView.canScrollHorizontally(-1)
                        if (atStart != value) {
                            atStart = value
                            if (value) {
                                scrollHint.fadeIn()
                            } else {
                                ActivityLaunchUtil.fadeOut(scrollHint)
                            }
                        }
                    }

                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}
                }
                addOnScrollListener(scrollListener)
            }
        }

        /**
         * Nothing to bind; refreshAdapterItems updates the shared adapter directly.
         */
        override fun onBind(e: HourlyWeatherItem) {}
    }
}
