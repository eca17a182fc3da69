package dralalio.launcher.notification

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import app.weather.ActionFallback
import common.CalendarUtils
import app.weather.DeviceFlags
import dralalio.launcher.util.FeatureFlags
import java.util.Calendar

/** Batches low-priority notifications into a daily window. */
class LowPriorityBatcher(
    private val notificationListener: NotificationListener,
) : SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        private const val KEY_BATCH_LOW_PRIORITY =
            "dralalio.launcher.key.BATCH_LOW_PRIORITY_NOTIFICATIONS"
    }

    // True only if the device supports batching and the user preference is enabled.
    private var batchEnabled: Boolean = false

    init {
        // Batching needs device support and the preference. FeatureFlags.lowPriorityBatching is
        // checked separately at each use.
        batchEnabled = DeviceFlags.isBatchingSupported() && getPrefs().getBoolean(KEY_BATCH_LOW_PRIORITY, false)
        getPrefs().registerOnSharedPreferenceChangeListener(this)
    }

    private fun getPrefs(): SharedPreferences {
        return notificationListener.preferences
    }

    private var batchStartMillis: Long = 0L

    private var batchEndMillis: Long = 0L

    /**
     * Recomputes the batch window ([batchStartMillis] and [batchEndMillis]) once the previous
     * window has ended.
     */
    private fun scheduleBatchWindow(nowMillis: Long) {
        // One window is reused until its end has passed. Only then is a new one computed.
        if (batchEndMillis > nowMillis) {
            return
        }
        val calendar = Calendar.getInstance()
        if (DeviceFlags.isDebugWindow()) {
            // Short window starting in 5 seconds and lasting 10 seconds.
            calendar.add(Calendar.SECOND, 5)
            batchStartMillis = calendar.timeInMillis

            calendar.add(Calendar.SECOND, 10)
            batchEndMillis = calendar.timeInMillis
        } else {
            CalendarUtils.clearTimeFields(calendar)
            val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
            if (hourOfDay >= 19) {
                calendar.add(Calendar.DAY_OF_YEAR, 1)
            }
            // Outside debug mode the window is 10:00 to 19:00. When the hour read is 19 or later,
            // it moves to the next day.
            calendar.set(Calendar.HOUR_OF_DAY, 10)
            batchStartMillis = calendar.timeInMillis

            calendar.set(Calendar.HOUR_OF_DAY, 19) // 19:00 boundary.
            batchEndMillis = calendar.timeInMillis
        }

        // Re-evaluate the batching when the batch window starts.
        Handler(Looper.getMainLooper()).postDelayed({
            updateBatchSettings()
        }, batchStartMillis - nowMillis)
    }

    fun dispose() {
        getPrefs().unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Decides whether an incoming notification should be snoozed until the end of the batch window.
     *
     * When `true`, the notification should be skipped for this cycle — the system will re-post it
     * when the batch window ends.
     *
     * @return True if the notification was held back by snoozing.
     */
    fun shouldSnooze(item: NotificationItem): Boolean {
        if (!batchEnabled || !FeatureFlags.lowPriorityBatching) {
            return false
        }
        // Only expandable items are batched. Others are always shown right away.
        if (!item.isExpandable()) {
            return false
        }
        val now = System.currentTimeMillis()
        scheduleBatchWindow(now)
        // Inside the window the item is snoozed for the time left. At 15:00 that is 4 h.
        if (now < batchStartMillis) {
            // Before the batch window starts, the notification is shown right away.
            return false
        }
        try {
            notificationListener.snoozeNotification(item.key, batchEndMillis - now)
        } catch (e: Exception) {
            ActionFallback.logException(e)
            return false
        }
        return true
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        when (key) {
            KEY_BATCH_LOW_PRIORITY -> {
                updateBatchSettings()
            }
        }
    }

    /**
     * Handles batching of low-priority notifications.
     *
     * When batching is enabled, the current low-priority notifications are snoozed until the end
     * of the batch window. Otherwise, the snoozed notifications are re-posted.
     */
    private fun updateBatchSettings() {
        batchEnabled = DeviceFlags.isBatchingSupported() && getPrefs().getBoolean(KEY_BATCH_LOW_PRIORITY, false)
        
        // With the feature flag off, batchEnabled still follows the preference, but nothing is
        // snoozed or re-posted.
        if (!FeatureFlags.lowPriorityBatching) {
            return
        }
        
        if (batchEnabled) {
            // Schedule the batch window to the next period.
            val callTimeMillis = System.currentTimeMillis()
            scheduleBatchWindow(callTimeMillis)
            val snoozeTime = batchEndMillis - callTimeMillis
            if (snoozeTime <= 0L) {
                return
            }
            // Handle currently existing notifications by snoozing them for later.
            for (notificationQueue in notificationListener.getRegistry().allGroups) {
                for (notificationItem in notificationQueue.getItems()) {
                    if (!notificationItem.isExpandable()) {
                        continue
                    }
                    notificationListener.snoozeNotification(notificationItem.key, snoozeTime)
                }
            }
        } else {
            // Re-post the currently snoozed notifications.
            for (snoozedNotification in notificationListener.getSnoozedNotifications().copyOf()) {
                // Snoozing for 100ms is probably the easiest way to achieve this.
                notificationListener.snoozeNotification(snoozedNotification.key, 100)
            }
        }
    }
}
