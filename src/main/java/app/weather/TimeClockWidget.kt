/*
 * Keeps a formatted clock string current and notifies listeners when the time changes. A broadcast
 * receiver for minute ticks, time sets and zone changes, and a content observer on the 12/24-hour
 * setting, both run on the shared handler and lead into refresh(). refresh() reloads the calendar,
 * rebuilds currentText and calls each TimeListener, but does nothing while hidden. onTick
 * registers the receiver and shows the widget, and onStop unregisters it and hides it. The
 * observer stays registered from construction until shutdown(), which the host calls through the
 * listener added in init.
 */
package app.weather

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import android.text.format.DateFormat
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.core.ShutdownListener
import dralalio.launcher.util.FeatureFlags
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class TimeClockWidget(private val host: LauncherCore) : ShutdownListener, Tickable {

    private val context = host.appContext
    private val listeners = ArrayList<TimeListener>()
    /**
     * Handler() binds to the constructing thread's looper, so receiver and observer callbacks run
     * on that thread.
     */
    val handler = Handler()
    private val observer: ContentObserver = SettingsObserver(handler)

    /**
     * Guards register() and unregister(), so repeated onTick or onStop calls never register or
     * unregister the receiver twice.
     */
    private var registered = false
    private var visible = false
    
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A zone change carries the new zone ID in its extra; a missing extra falls back to
            // the default zone.
            if ("android.intent.action.TIMEZONE_CHANGED" == intent.action) {
                val timeZone = intent.getStringExtra("time-zone")
                setTimeZone(timeZone)
            }
            refresh()
        }
    }

    private lateinit var calendar: Calendar
    /**
     * Zone offset in milliseconds, taken when the zone was set (including daylight saving if
     * active then); refresh() does not recompute it.
     */
    var offset: Int = 0
        private set
    
    private var is24Hour = false
    private lateinit var clockPattern: CharSequence
    private lateinit var timePattern: CharSequence
    private lateinit var datePattern: CharSequence

    private var hourOverride: Int? = null

    var currentText: CharSequence
        private set

    /**
     * Order matters here: patterns must exist before buildText() formats, and register() must set
     * registered first, or registerObserver() does nothing.
     */
    init {
        setTimeZone(null)
        updatePatterns()
        
        register()
        
        currentText = buildText()
        
        host.addShutdownListener(this)
        
        registerObserver()
    }

    private fun setTimeZone(timeZone: String?) {
        val tz = if (timeZone != null) TimeZone.getTimeZone(timeZone) else TimeZone.getDefault()
        calendar = Calendar.getInstance(tz)
        offset = offsetFor(zone = tz)
    }

    private fun buildText(): CharSequence {
        // Demo mode returns a fixed string, ignoring both the calendar and the hour override.
        if (DeviceFlags.isDemoMode()) {
            return "13:37"
        }
        
        val hourOverride = hourOverride
        if (hourOverride != null) {
            // A fresh calendar in the default zone keeps today's date and replaces only the hour
            // and minute.
            val cal = Calendar.getInstance()
            cal.set(Calendar.HOUR_OF_DAY, hourOverride)
            cal.set(Calendar.MINUTE, 0)
            return formatTime(cal)
        }
        
        return formatTime(calendar)
    }

    private fun register() {
        if (!registered) {
            registered = true
            registerReceiver()
            // Each re-registration resets the zone to the default, so it drops any zone that an
            // earlier broadcast set.
            setTimeZone(null)
        }
    }

    private fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction("android.intent.action.TIME_TICK")
        filter.addAction("android.intent.action.TIME_SET")
        filter.addAction("android.intent.action.TIMEZONE_CHANGED")
        context.registerReceiver(receiver, filter, null, handler)
    }

    fun refresh() {
        if (!visible) {
            return
        }
        
        // Fixed-clock mode pins the calendar to a constant timestamp instead of the system clock.
        val time = if (DeviceFlags.isFixedClock()) 1535635193000L else System.currentTimeMillis()
        calendar.timeInMillis = time
        
        currentText = buildText()
        
        // Listeners run after currentText is rebuilt and receive the same millis stored in the
        // calendar.
        for (listener in listeners) {
            listener.onTimeChanged(time)
        }
    }

    fun formatCalendar(calendar: Calendar): CharSequence {
        return DateFormat.format(datePattern, calendar)
    }

    fun formatMillis(time: Long): CharSequence {
        return DateFormat.format(datePattern, time)
    }

    fun formatTime(calendar: Calendar): CharSequence {
        return DateFormat.format(clockPattern, calendar)
    }

    /**
     * Unlike formatTime, keeps AM/PM in 12-hour mode (9:05 PM rather than 9:05) and formats in the
     * default zone.
     */
    fun formatTimeMillis(time: Long): CharSequence {
        return DateFormat.format(timePattern, time)
    }

    /**
     * Reflects the calendar as of the last refresh, not the current moment.
     */
    fun formatCurrentDate(): CharSequence {
        return formatCalendar(calendar)
    }

    private fun offsetFor(timeMs: Long = System.currentTimeMillis(), zone: TimeZone = TimeZone.getDefault()): Int {
        return zone.getOffset(timeMs)
    }

    fun cycleHourOverride() {
        // Works as a toggle: a set override is cleared, otherwise the first true flag in this
        // order picks the hour. With no flag true, the hour is 5.
        hourOverride = if (hourOverride != null) {
            null
        } else {
            when {
                FeatureFlags.hour10Flag -> 10
                FeatureFlags.hour9Flag -> 9
                FeatureFlags.altHourFlag -> 8
                FeatureFlags.wideHourFlag -> 8
                FeatureFlags.narrowFlag -> 7
                FeatureFlags.tallFlag -> 7
                FeatureFlags.sixFlag -> 6
                else -> 5
            }
        }
        refresh()
    }

    fun addListener(listener: TimeListener) {
        // A duplicate listener is ignored, so each listener is notified once per refresh.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: TimeListener) {
        listeners.remove(listener)
    }

    override fun onTick(time: Long) {
        register()
        setVisible(true)
    }

    override fun onStop() {
        unregister()
        setVisible(false)
    }

    /**
     * Releases only the observer; the receiver is released by onStop.
     */
    override fun shutdown() {
        unregisterObserver()
    }

    private fun setVisible(isVisible: Boolean) {
        // refresh() runs only on a hidden-to-visible change.
        if (visible == isVisible) return
        
        visible = isVisible
        if (isVisible) {
            refresh()
        }
    }

    private fun registerObserver() {
        if (registered) {
            context.contentResolver.registerContentObserver(
                Settings.System.getUriFor("time_12_24"),
                true,
                observer
            )
        }
    }

    private fun unregisterObserver() {
        context.contentResolver.unregisterContentObserver(observer)
    }

    private fun unregister() {
        if (registered) {
            unregisterReceiver()
            registered = false
        }
    }

    private fun unregisterReceiver() {
        context.unregisterReceiver(receiver)
    }

    fun updatePatterns() {
        val prefs = host.getPrefs()
        val locale = Locale.getDefault()
        prefs.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true)
        prefs.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false)
        is24Hour = DateFormat.is24HourFormat(context)

        // Clock pattern
        val baseClockPattern = if (is24Hour) "HH:mm" else "h:mm"
        var bestClock = DateFormat.getBestDateTimePattern(locale, baseClockPattern)
        // Remove the AM/PM marker 'a' and spaces
        bestClock = bestClock.replace("a", "").replace(" ", "")
        clockPattern = bestClock

        // Time pattern
        timePattern = if (is24Hour) "HH:mm" else "h:mm a"
        
        // Date pattern
        val baseDatePattern = "EEE, MMMd"
        // For en-US this yields "EEE, MMM d", formatting as e.g. "Tue, Mar 5".
        datePattern = DateFormat.getBestDateTimePattern(locale, baseDatePattern)
    }

    interface TimeListener {
        fun onTimeChanged(time: Long)
    }

    /**
     * Both overloads re-read the patterns before refreshing, and the Uri is ignored; while the
     * widget is hidden, the new format shows on the next visible refresh.
     */
    private inner class SettingsObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            this@TimeClockWidget.updatePatterns()
            this@TimeClockWidget.refresh()
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            this@TimeClockWidget.updatePatterns()
            this@TimeClockWidget.refresh()
        }
    }

    companion object
}
