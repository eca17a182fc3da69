package app.weather

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.provider.CalendarContract
import android.text.format.DateUtils
import common.ActivityResultDispatcher
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import java.util.Calendar
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CalendarEventProvider(
        private val listener: EventsListener,
        private val host: LauncherContext
) : BroadcastReceiver(), ActivityResultDispatcher.Listener, TimeClockWidget.TimeListener, Condition,
        SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        private const val CALENDAR_CACHE_DURATION = 4 * DateUtils.HOUR_IN_MILLIS
    }

    private val context: Context
            get() = host.context
    var cache: TimeSpanLabel? = null
        private set
    private var nextRefreshTime: Long = 0
    private var events: List<CalendarEvent> = emptyList()
    private val repository: CalendarManager = host.calendarManager
    private var registered: Boolean = false

    // An event becomes relevant some hours before it begins: 6 for all-day events, 12 otherwise.
    inner class EventWindow(val event: CalendarEvent) {

        val end: Long
        val start: Long

        init {
            if (event.allDay) {
                start = event.displayBeginTime - 6 * DateUtils.HOUR_IN_MILLIS
                end = event.displayEndTime
            } else {
                start = event.displayBeginTime - 12 * DateUtils.HOUR_IN_MILLIS
                end = event.displayEndTime
            }
        }
    }

    init {
        host.preferences.registerOnSharedPreferenceChangeListener(this)
        host.uiController.addListener(this)
        host.timeClockWidget.addListener(this)

        registerProviderReceiver()
        updateEventCache()
    }

    override fun createTutorial(type: OnboardingType, dialogHost: GridSnapshot.DialogHost): GridSnapshot {
        require(type == OnboardingType.GRANT_CALENDAR_PERMISSION)

        return GridSnapshot(dialogHost, R.string.dialog_permission_required_calendar_appointments,
                R.string.button_grant_permission, R.drawable.ic_event_24dp,
                clickAction = { dialog, _ ->
            dialog.host.app.launch {
                val result = dialog.host.app.permissionManager
                        .requestPermission(Manifest.permission.READ_CALENDAR)
                if (result == PermissionResult.GRANTED) {
                    repository.showHomeEventsDialog()
                }
            }
        })
    }

    override fun shouldShowTutorial(type: OnboardingType): Boolean {
        require(type == OnboardingType.GRANT_CALENDAR_PERMISSION)

        return host.purchaseManager.purchaseFlags().isPremium
                && host.preferences.getBoolean("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", false)
                && !host.permissionManager.hasCalendarPermission()
    }

    private fun findSnapshot(events: List<CalendarEvent>, currentTime: Long): TimeSpanLabel? {
        if (events.isEmpty()) {
            return null
        }

        val relevantEvents = ArrayList<CalendarEvent>()
        var nextUpdate = Long.MAX_VALUE

        val windows = events.map(this::EventWindow)

        windows.forEach { window ->
            val event = window.event
            val start = window.start
            val end = window.end

            if (start <= currentTime && end > currentTime) {
                relevantEvents.add(event)
            }

            if (currentTime <= start && nextUpdate > start) {
                nextUpdate = start
            }

            if (currentTime <= end && nextUpdate > end) {
                nextUpdate = end
            }

            if (currentTime <= event.displayBeginTime && nextUpdate > event.displayBeginTime) {
                nextUpdate = event.displayBeginTime
            }
        }

        if (relevantEvents.isEmpty()) {
            return null
        } else {
            return TimeSpanLabel(context, host.timeClockWidget, relevantEvents, nextUpdate)
        }
    }

    private fun refreshCurrent(currentTime: Long) {
        val found = cache
        val newTimeSpan = findSnapshot(events, currentTime)

        if (found != newTimeSpan) {
            cache = newTimeSpan
            listener.onEventsChanged()
        }
    }

    private fun registerProviderReceiver() {
        if (!registered) {
            IntentFilter(Intent.ACTION_PROVIDER_CHANGED).apply {
                addDataScheme(ContentResolver.SCHEME_CONTENT)
                addDataAuthority(CalendarContract.AUTHORITY, null)
                context.registerReceiver(this@CalendarEventProvider, this)
            }
            registered = true
        }
    }

    private fun unregisterProviderReceiver() {
        if (registered) {
            context.unregisterReceiver(this)
            registered = false
        }
    }

    fun release() {
        with(host) {
            preferences.unregisterOnSharedPreferenceChangeListener(this@CalendarEventProvider)
            uiController.removeListener(this@CalendarEventProvider)
            timeClockWidget.removeListener(this@CalendarEventProvider)
            scheduler.updateRegistration(OnboardingType.GRANT_CALENDAR_PERMISSION,
                    this@CalendarEventProvider)
        }

        unregisterProviderReceiver()
    }

    override fun onTimeChanged(currentTime: Long) {
        val snapshot = cache
        if (currentTime > nextRefreshTime) {
            updateEventCache()
        } else if (snapshot != null && currentTime > snapshot.timestamp) {
            refreshCurrent(currentTime)
        }
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int,
            data: Intent?) = false

    override fun onReceive(context: Context, intent: Intent?) {
        require(intent == null || intent.action == Intent.ACTION_PROVIDER_CHANGED)

        updateEventCache()
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        when (key) {
            "dralalio.launcher.key.CALENDAR_ID_FILTER" -> updateEventCache()
        }
    }

    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permission: String,
            granted: Boolean): Boolean {
        if (permission != Manifest.permission.READ_CALENDAR) return false

        host.scheduler.updateRegistration(OnboardingType.GRANT_CALENDAR_PERMISSION, this)
        updateEventCache()
        return true
    }

    fun updateEventCache() {
        val permissionManager = host.permissionManager
        if (!permissionManager.hasCalendarPermission()) {
            host.scheduler.updateRegistration(OnboardingType.GRANT_CALENDAR_PERMISSION, this)
            return
        }

        host.launch {
            val c = Calendar.getInstance()
            val currentTime = c.timeInMillis
            c.add(Calendar.DAY_OF_MONTH, 2)
            val endTime = c.timeInMillis

            events = withContext(Dispatchers.IO) {
                repository.getCalendarEvents(currentTime, endTime)
            }
            nextRefreshTime = currentTime + CALENDAR_CACHE_DURATION
            if (events.any { it.span != 0 }) {
                c.timeInMillis = currentTime
                TimeUtils.resetToStartOfDay(c)
                c.add(Calendar.DAY_OF_MONTH, 1)
                nextRefreshTime = min(c.timeInMillis, nextRefreshTime)
            }

            refreshCurrent(currentTime)
        }
    }
}
