package app

import android.content.SharedPreferences
import android.provider.Settings
import android.view.View
import app.weather.Preference
import app.weather.PreferenceController
import app.weather.Tickable
import de.Maxr1998.modernpreferences.preferences.SwitchPreference
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.shortcut.ShortcutPreviewScreen
import homescreen.SubSettingsDialogFactory

/**
 * The first page of the launcher's settings: a row for each page under it, which the row opens, and a row for each
 * setting, which opens its dialog or screen (or, a switch, turns it on and off).
 */
class SettingsRepository(core: LauncherContext) : PreferenceController(core, KEY) {

    private var shown: Preference? = null

    override fun title(): String = context.getString(R.string.pref_title)

    override fun buildPreference(builder: Preference.Builder): Preference {
        builder.title = title()
        for (page in allChildren()) {
            builder.addPreferenceItem(de.Maxr1998.modernpreferences.Preference(page.key).apply { title = page.title() })
        }
        val notifications = host.notificationListenerHelper
        val rows = listOf(
            Row("font", R.string.pref_font, { host.fonts.getCustomFontName() }) { host.fonts.showFontChooser(host) },
            Row("background", R.string.pref_background_color_mode, { host.styleHelper.themeLabel }) {
                host.uiController.withActivity(host.styleHelper::showBackgroundModeDialog)
            },
            Row("text_color", R.string.pref_on_wallpaper_color_mode, { host.styleHelper.darkTextSummary }) {
                host.styleHelper.showDarkTextPicker()
            },
            Row("wallpaper", R.string.pref_wallpaper) { host.styleHelper.openWallpaperPicker(it) },
            Row("icon_pack", R.string.icon_pack, { host.iconPackHelper.iconPackLabel }) { host.iconPackHelper.showChooser() },
            Row("icon_shape", R.string.icon_shape, { context.getText(host.iconManager.shapeNameRes) }) {
                host.iconManager.showIconShapePicker(host)
            },
            SwitchPreference("dralalio.launcher.key.HOME_SEARCH").titled(R.string.pref_search_gesture),
            SwitchPreference("dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED").titled(R.string.pref_lock_gesture).also {
                onCheckedChangeRequirePro(it, R.string.pref_lock_gesture)
            },
            Row("notification_dots", R.string.pref_notification_dots, {
                context.getText(if (notifications.isEnabled && notifications.isDotsEnabled()) R.string.state_enabled else R.string.state_disabled)
            }) {
                // Dots that are on here and off in the system's settings are switched on there.
                if (notifications.isEnabled && notifications.isDotsEnabled()
                    && Settings.Secure.getInt(context.contentResolver, "notification_badging", 1) == 0) {
                    host.notificationDialogs.showBadgingDialog()
                } else {
                    host.notificationDialogs.showNotificationAccessDialog()
                }
            },
            SwitchPreference("dralalio.launcher.key.BATCH_LOW_PRIORITY_NOTIFICATIONS").titled(R.string.pref_batch_low_priority),
            Row("notifications_broken", R.string.dialog_notifications_broken_title) {
                host.notificationDialogs.showBrokenNotificationsDialog()
            },
            Row("notification_log", R.string.dialog_notif_log_title) { host.notificationDialogs.showNotificationLogDialog() },
            Row("app_integrations", R.string.pref_app_integrations) { SubSettingsDialogFactory(host).openAppIntegrationsDialog() },
            Row("add_shortcut", R.string.pref_add_shortcut) {
                // The screen opens on the home activity once it has started again (its start may show home first).
                host.tickListeners.addListener(object : Tickable {
                    override fun onTick(time: Long) {
                        host.tickListeners.removeListener(this)
                        host.screens.navigateTo(ShortcutPreviewScreen(host))
                    }
                })
                host.uiController.withActivity { it.get()?.finish() }
            },
            Row("analytics", R.string.pref_analytics) { host.eventLogger.showAnalyticsDialog(host) },
        )
        rows.forEach(builder::addPreferenceItem)
        return builder.build().also { shown = it }
    }

    // A setting changed (in a dialog of a row, or by a switch): the rows show their values again.
    override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
        shown?.apply { load() }?.items?.forEach { it.requestRebind() }
    }

    private fun <T : de.Maxr1998.modernpreferences.Preference> T.titled(titleRes: Int): T = apply { title = context.getText(titleRes) }

    /** A row titled [titleRes] that shows [summaryOf] and works [action] when it is tapped. */
    private inner class Row(
        key: String,
        titleRes: Int,
        private val summaryOf: () -> CharSequence? = { null },
        private val action: (View) -> Unit,
    ) : de.Maxr1998.modernpreferences.Preference(key) {
        init {
            titled(titleRes)
        }

        override fun onAttach() {
            summary = summaryOf()
        }

        override fun onClick(view: View) = action(view)
    }

    companion object {
        const val KEY = "settings"
    }
}
