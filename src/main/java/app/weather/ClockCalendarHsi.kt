package app.weather

import android.content.Intent
import android.provider.AlarmClock
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.LauncherUtil

/**
 * "At a glance" on the home screen: the clock ([showClock]; off when the home widget takes its place,
 * [swapped]) and the date ([showCalendar]) with the weather and the next events when they are enabled; [index] is how
 * far below the list's top it stands (the home padding), the widget comes first in its place. The clock opens the
 * alarms, the date the agenda.
 */
class ClockCalendarHsi(
    launcher: LauncherContext,
    private val showClock: Boolean,
    private val showCalendar: Boolean,
    private val swapped: Boolean,
    private val index: Int,
) : ListItem(launcher, 2, CLOCK_ID), HsiActionListener {

    override val type: Placement get() = Placement.CLOCK

    /**
     * With the widget swapped in, the clock sorts after it (order 1).
     */
    override val order: Int get() = if (swapped) 1 else 0

    override fun onBind(holder: HomeTileAdapter.TileViewHolder) {
        val tile = holder as ClockTile
        // A negative padding is taken as no margin.
        tile.itemView.updateLayoutParams<ViewGroup.MarginLayoutParams> { topMargin = index.coerceAtLeast(0) }
        tile.clockView.visibility = if (showClock) View.VISIBLE else View.GONE
        tile.dateView.visibility = if (showCalendar) View.VISIBLE else View.GONE
        tile.update()
    }

    override fun onClick(holder: HomeTileAdapter.TileViewHolder, view: View) {
        // Any click not on the date, that is on the clock, opens the alarms.
        if (view.id == R.id.date_text_view) {
            launcher.calendarManager.showAgenda(null)
            return
        }
        val intent = Intent(AlarmClock.ACTION_SHOW_ALARMS)
        // The flag lets the alarms open in a task of their own.
        LauncherUtil.startActivityWithAnimation(context, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), view)
    }

    /**
     * All four settings count, so a change to any of them rebinds the tile.
     */
    override fun isSameContent(other: ListItem): Boolean =
        other is ClockCalendarHsi && other.showClock == showClock && other.showCalendar == showCalendar &&
            other.swapped == swapped && other.index == index

    private companion object {
        /**
         * A fixed id: the home list holds a single clock tile.
         */
        const val CLOCK_ID = (1L shl 39) + 2
    }
}

/**
 * The tile of [ClockCalendarHsi]: it follows the clock while it is on screen, and shows the weather (WEATHER_ENABLED)
 * and the next events (CALENDAR_EVENTS_ENABLED) as their providers have them, to Pro only.
 */
class ClockTile(core: LauncherContext, listener: TileListener, group: ViewGroup) :
    HomeTileAdapter.TileViewHolder(core, listener, group.inflateLayout(R.layout.home_tile_clock), false),
    TimeClockWidget.TimeListener {

    val clockView: TextView = itemView.findViewById(R.id.clock_text_view)
    val dateView: TextView = itemView.findViewById(R.id.date_text_view)
    private val weatherIcon: ImageView = itemView.findViewById(R.id.weather_icon)
    private val weatherTemperature: TextView = itemView.findViewById(R.id.weather_temperature)
    private val eventText: TextView = itemView.findViewById(R.id.event_text_primary)

    init {
        listener.bindClickListener(this, clockView)
        listener.bindClickListener(this, dateView)
        // The clock is followed only while the tile is attached, so a detached tile is left out of
        // the clock's listeners and is refreshed when it comes back.
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                core.timeClockWidget.addListener(this@ClockTile)
                update()
            }

            override fun onViewDetachedFromWindow(view: View) {
                core.timeClockWidget.removeListener(this@ClockTile)
            }
        })
    }

    fun update() {
        clockView.text = core.timeClockWidget.currentText
        dateView.text = core.timeClockWidget.formatCurrentDate()
        // Weather and events each need Pro as well as their own switch, which is off by default.
        val isPremium = core.premiumManager.state.isPremium

        val weather = core.weatherProvider.getWeather()
            ?.takeIf { core.prefs.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false) && isPremium }
        weatherIcon.visibility = if (weather != null) View.VISIBLE else View.GONE
        // The temperature shows and hides with the icon.
        weatherTemperature.visibility = weatherIcon.visibility
        weather?.let {
            weatherIcon.setImageDrawable(it.getIconDrawable(itemView.context))
            weatherTemperature.text = it.label
        }

        val events = core.calendarProvider.cache
            ?.takeIf { core.prefs.getBoolean("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", false) && isPremium }
        eventText.visibility = if (events != null) View.VISIBLE else View.GONE
        // The range name followed by the range as of now.
        eventText.text = events?.let { "${it.rangeLabel}${it.formatRange(System.currentTimeMillis())}" }
    }

    /**
     * Each tick redraws the whole tile, weather and events included.
     */
    override fun onTimeChanged(time: Long) = update()
}
