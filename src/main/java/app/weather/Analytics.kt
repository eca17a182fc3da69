/*
 * Wraps Firebase Analytics event logging for the launcher and keeps the analytics opt-in flag in
 * SharedPreferences. At construction the class registers itself as a preference listener, so a
 * change to the analytics key is applied to both Firebase Analytics and Crashlytics collection.
 * Every log method builds an optional Bundle and passes it through logEvent, which drops events on
 * test devices. The consent dialog's buttons go through applyAnalyticsEnabled, which logs the
 * disable event before saving the flag and the enable event after saving it.
 */
package app.weather

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.notification.NotificationAction
import dralalio.launcher.notification.NotificationItem
import dralalio.launcher.widget.WidgetItem
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Analytics(context: Context, private val prefs: SharedPreferences) : SharedPreferences.OnSharedPreferenceChangeListener {

    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    /**
     * Throttle deadline for logOpenAction, in epoch milliseconds; the initial 0 lets the first
     * call through.
     */
    private var lastOpenActionTime: Long = 0

    init {
        prefs.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Switches Analytics and Crashlytics collection together, so the two never disagree after a
     * preference change.
     */
    private fun setAnalyticsEnabled(enabled: Boolean) {
        firebaseAnalytics.setAnalyticsCollectionEnabled(enabled)

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled)
    }

    private fun applyAnalyticsEnabled(enabled: Boolean) {
        // Compares against the stored flag, so the disable event is recorded before the save that
        // turns collection off, and the enable event only after the save.
        val wasEnabled = isAnalyticsEnabled()

        if (wasEnabled != enabled) {
            if (!enabled) {
                logEvent("analytics_disabled")
            }

            saveAnalyticsEnabled(enabled)

            if (enabled) {
                logEvent("analytics_enabled")
            }
        } else if (enabled) {
            logEvent("analytics_keep_enabled")
        }
    }

    fun logSearch(query: String?) {
        if (!TextUtils.isEmpty(query)) {
            val bundle = Bundle()
            bundle.putString("search_term", query)

            logEvent("search", bundle)
        }
    }

    fun logItemOpened(
        app: LauncherContext, record: AppUsageRecord, row: ListItem,
        notificationItem: NotificationItem? = null,
    ) {
        val openTime = System.currentTimeMillis()
        val isAutoRefresh = app.shortcutHelper.isEnabled()


        // Open events are sent only when isRecent holds for this open time, while markOpened below
        // runs in every case on the app's coroutine scope.
        if (record.isRecent(openTime)) {
            if (isAutoRefresh) {
                val bundle = Bundle()
                bundle.putInt("info_type", record.iconRecord.type)
                logEvent("open_action_item", bundle)
            }

            val bundle = Bundle()
            bundle.putString("location", ScreenKeyProvider.screenKey(app, row))
            logEvent("open_item", bundle)
        }

        app.launch {
            record.markOpened(app, openTime)
        }
    }

    fun logAddedToFavorites(count: Int) {
        val bundle = Bundle()
        bundle.putInt("value", count)

        logEvent("added_to_favorites", bundle)
    }

    suspend fun getAnalyticsId(): String? =
        withContext(Dispatchers.IO) { firebaseAnalytics.firebaseInstanceId }

    fun logOpenAction() {
        val time = System.currentTimeMillis()
        // Example: a call at t=1,000 sets the deadline to 181,000, so calls up to and including
        // 181,000 are dropped; at most one open_action is logged per 180,000 ms (three minutes).
        if (time > lastOpenActionTime) {
            lastOpenActionTime = time + 180000L
            logEvent("open_action")
        }
    }

    /**
     * The bundle defaults to an empty Bundle, but callers may pass null.
     */
    fun logEvent(event: String, bundle: Bundle? = Bundle()) {
        if (!DeviceFlags.isTestDevice()) {
            firebaseAnalytics.logEvent(event, bundle)
        }
    }

    fun saveAnalyticsEnabled(enabled: Boolean) {
        prefs.edit {
            putBoolean("dralalio.launcher.key.ANALYTICS", enabled)
        }
    }

    fun isAnalyticsEnabled(): Boolean {
        // A missing key reads as true, so analytics counts as enabled until the user turns it off.
        return prefs.getBoolean("dralalio.launcher.key.ANALYTICS", true)
    }

    fun logNotificationAction(action: NotificationAction) {
        // Actions that get no name from NotificationActionHelper produce no event.
        val event = NotificationActionHelper.actionName(action)
        if (event != null) {
            logEvent(event)
        }
    }

    fun logWidgetAdd(widgetItem: WidgetItem?) {
        // A null widget logs nothing; otherwise the provider's component name goes into the bundle
        // in its short flattened form.
        if (widgetItem != null) {
            val bundle = Bundle()
            bundle.putString("widget_component", widgetItem.provider.componentName.flattenToShortString())
            logEvent("widget_add", bundle)
        }
    }

    fun showAnalyticsDialog(core: LauncherCore) {
        val text = core.appContext.getString(R.string.dialog_analytics_text)

        core.dialogManager.show {
            setTitleRes(R.string.pref_analytics)
            setMessage(text)
            // Button labels follow the setting at the moment the dialog is built; the neutral
            // button always enables and the positive button always disables.
            setNeutralButton(if (this@Analytics.isAnalyticsEnabled()) R.string.button_keep_enabled else R.string.button_enable) { _, _ ->
                applyAnalyticsEnabled(true)
            }
            setPositiveButtonRes(if (this@Analytics.isAnalyticsEnabled()) R.string.button_disable else R.string.button_keep_disabled) { _, _ ->
                applyAnalyticsEnabled(false)
            }
        }
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
        // Keys other than the analytics flag are ignored; the stored value is read back rather
        // than taken from the listener's prefs argument.
        if (key == "dralalio.launcher.key.ANALYTICS") {
            setAnalyticsEnabled(isAnalyticsEnabled())
        }
    }

    fun logNotifDialogResult(enabled: Boolean) {
        logEvent(if (enabled) "notif_dialog_positive" else "notif_dialog_negative")
    }

    fun logNotifDialogNeutral() {
        logEvent("notif_dialog_neutral")
    }

    fun logNotificationShown(title: String) {
        val bundle = Bundle()
        bundle.putString("title", title)
        logEvent("notification_shown", bundle)
    }

    fun logScreenOpened(screen: String) {
        val bundle = Bundle()
        bundle.putString("screen_name", screen)
        logEvent("screen_view", bundle)
    }

    companion object
}
