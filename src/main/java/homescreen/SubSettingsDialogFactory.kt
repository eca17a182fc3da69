package homescreen

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.widget.Toast
import androidx.core.content.edit
import dralalio.launcher.core.LauncherApplication2
import dralalio.launcher.dialog.SelectionSheet
import dralalio.launcher.util.DrawableUtils
import dralalio.launcher.util.LinkOpener
import dralalio.launcher.widget.PrimaryWidgetPreviewScreen
import dralalio.launcher.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.weather.ActionEvent

class SubSettingsDialogFactory(val core: LauncherApplication2) {

    private val prefs: SharedPreferences = core.prefs
    private val appContext: Context = core.appContext

    private val isPremium = core.premiumManager.state.isPremium

    /**
     * Runs [onEnabled] when premium is unlocked; otherwise shows the purchase dialog and returns false.
     */
    private fun ensureCalendarEnabled(titleRes: Int, descRes: Int = 0, onEnabled: () -> Unit = {}): Boolean {
        return if (core.premiumManager.state.isPremium) {
            onEnabled()
            true
        } else {
            core.dialogManager.show {
                setTitleRes(titleRes)
                useDefaultStyle()
                if (descRes != 0) {
                    setMessageRes(descRes)
                }
                setPurchaseAction(core.premiumManager)
                addNegativeButton(false)
            }
            false
        }
    }

    fun openAppIntegrationsDialog() {
        val dialogModel = SelectionSheet<String>(core) {
            setTitleRes(R.string.pref_app_integrations)
            val sesameEnabled = core.sesame.isEnabled

            addCheckbox(
                "KEY_SESAME",
                R.string.pref_sesame_integration,
                summaryRes = R.string.pref_sesame_integration_summary,
                icon = loadDrawable(R.drawable.ic_sesame_24dp),
                onClick = { _, _ -> core.sesame.setEnabled(!sesameEnabled, null) },
                checked = sesameEnabled
            )

            addItem(
                "KEY_KLWP",
                R.string.klwp_integration,
                summaryRes = R.string.klwp_integration_summary,
                icon = loadDrawable(R.drawable.ic_klwp_24dp),
                onClick = { view, _ ->
                    LinkOpener.openUrl(
                        appContext,
                        "https://help.launcher.example/article/59-klwp-integration",
                        view
                    )
                }
            )
        }
        core.dialogManager.show(dialogModel)
    }

    // ---------- At A Glance ----------
    fun openAtAGlanceDialog(showHintOnly: Boolean = false) {
        val dialogModel = SelectionSheet<String>(core) {
            setCompact(false)
            setTitleRes(R.string.pref_category_home_widget)
            if (showHintOnly) {
                setMessageRes(R.string.pref_category_home_widget_hint)
            }

            addItem(
                "dralalio.launcher.key.CALENDAR_EVENTS_ENABLED",
                R.string.pref_home_widget_calendar,
                summary = appContext.getString(
                    R.string.concatenation_comma,
                    appContext.getString(R.string.pref_calendar_home_events),
                    appContext.getString(R.string.pref_show_date)
                ),
                icon = loadDrawable(R.drawable.ic_calendar_24dp),
                onClick = { _, _ -> showHomeWidgetDialog() }
            )

            addItem(
                "KEY_WEATHER",
                R.string.pref_weather,
                summaryRes = if (prefs.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false) && isPremium)
                    R.string.state_enabled else R.string.state_disabled,
                icon = loadDrawable(R.drawable.ic_sun_24dp),
                onClick = { _, _ -> core.weather.openSettings() }
            )

            val customWidget = core.widgetRepository.state.customWidget
            addItem(
                "KEY_WIDGETS",
                if (customWidget != null) R.string.pref_custom_widget_edit else R.string.pref_custom_widget_add,
                summary = customWidget?.label,
                icon = loadDrawable(R.drawable.ic_widgets_24dp),
                onClick = { view, _ ->
                    if (customWidget != null) {
                        closeDialogs()
                        core.homeScreen.resetScroll()
                        core.launch {
                            if (showHintOnly) {
                                delay(500L)
                            }
                            CustomWidgetEditor.open(core, view, customWidget)
                        }
                    } else if (PrimaryWidgetPreviewScreen.show(core, showHintOnly = showHintOnly)) {
                        closeDialogs()
                    }
                }
            )

            if (!core.homeScreen.layout.hidesClock) {
                val showClock = prefs.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true)
                addCheckbox(
                    "dralalio.launcher.key.SHOW_CLOCK",
                    R.string.pref_show_clock,
                    onClick = { _, isChecked -> prefs.edit { putBoolean("dralalio.launcher.key.SHOW_CLOCK", isChecked) } },
                    checked = showClock
                )
            } else {
                addItem(
                    "dralalio.launcher.key.SHOW_CLOCK",
                    R.string.pref_show_clock,
                    summaryRes = R.string.pref_show_clock_summary_disabled_by_widget,
                    onClick = { _, _ -> Toast.makeText(appContext, R.string.pref_show_clock_summary_disabled_by_widget, Toast.LENGTH_SHORT).show() }
                )
            }

            if (core.mediaPlayer.isEnabled) {
                val showMediaPlayer = prefs.getBoolean("dralalio.launcher.key.SHOW_MEDIA_PLAYER", true)
                addCheckbox(
                    "dralalio.launcher.key.SHOW_MEDIA_PLAYER",
                    R.string.pref_media_player,
                    summaryRes = R.string.pref_media_player_summary,
                    onClick = { _, isChecked -> prefs.edit { putBoolean("dralalio.launcher.key.SHOW_MEDIA_PLAYER", isChecked) } },
                    checked = showMediaPlayer
                )
            } else {
                addItem(
                    "dralalio.launcher.key.SHOW_MEDIA_PLAYER",
                    R.string.pref_media_player,
                    summaryRes = R.string.pref_media_player_summary_disabled,
                    onClick = { _, _ -> Toast.makeText(appContext, R.string.pref_media_player_summary_disabled, Toast.LENGTH_SHORT).show() }
                )
            }

            val batteryEnabled = prefs.getBoolean("dralalio.launcher.key.SHOW_BATTERY", false) && isPremium
            addItem(
                "dralalio.launcher.key.SHOW_BATTERY",
                R.string.pref_show_battery,
                summaryRes = if (batteryEnabled) R.string.state_enabled else R.string.state_disabled,
                onClick = { _, _ -> showBatteryDialogInternal() },
                active = batteryEnabled
            )

            addItem(
                "KEY_MOVE_HOME_WIDGET",
                R.string.pref_move_home_widget,
                onClick = { _, _ ->
                    closeDialogs()
                    core.homeScreen.resetScroll()
                    core.launch {
                        if (showHintOnly) {
                            delay(500L)
                        }
                        core.dialogManager.show(MoveHomeWidgetDialog())
                    }
                }
            )

            if (!showHintOnly) {
                addItem(
                    "KEY_SETTINGS_BUTTON",
                    R.string.pref_title,
                    icon = loadDrawable(R.drawable.settings_gear),
                    onClick = { _, _ ->
                        closeDialogs()
                        core.homeActivity.actionHandler.handle(ActionEvent.LAUNCH_SETTINGS)
                    }
                )
            }
        }
        core.dialogManager.show(dialogModel)
    }

    private fun closeDialogs() {
        core.homeActivity.dismissDialogs { }
    }

    private fun isCalendarShown(): Boolean {
        return prefs.getBoolean("dralalio.launcher.key.SHOW_CALENDAR", true)
    }

    private fun showHomeWidgetDialog() {
        val dialogModel = SelectionSheet<String>(core) {
            setCompact(false)
            setTitleRes(R.string.pref_home_widget_calendar)
            val showCalendar = isCalendarShown()

            addCheckbox(
                "dralalio.launcher.key.SHOW_CALENDAR",
                R.string.pref_show_date,
                summaryRes = R.string.pref_calendar_agenda_launch_tip_short,
                onClick = { _, isChecked -> prefs.edit { putBoolean("dralalio.launcher.key.SHOW_CALENDAR", isChecked) } },
                checked = showCalendar
            )

            addItem(
                "dralalio.launcher.key.CALENDAR_EVENTS_ENABLED",
                R.string.pref_calendar_home_events,
                summaryRes = if (prefs.getBoolean("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", false) && isPremium)
                    R.string.state_enabled else R.string.state_disabled,
                icon = loadDrawable(R.drawable.ic_event_24dp),
                onClick = { _, _ -> core.calendar.openEventSettings() }
            )

            addItem(
                "KEY_CALENDAR_FILTER",
                R.string.pref_calendar_filter,
                summaryRes = R.string.pref_calendar_agenda_launch_tip_short,
                icon = loadDrawable(R.drawable.ic_filter_alt_24dp),
                onClick = { _, _ ->
                    ensureCalendarEnabled(R.string.pref_calendar_filter) { core.calendar.openFilterDialog() }
                }
            )
        }
        core.dialogManager.show(dialogModel)
    }

    private fun showBatteryDialogInternal() {
        val showBattery = core.prefs.getBoolean("dralalio.launcher.key.SHOW_BATTERY", false)
        core.dialogManager.show {
            setTitleRes(R.string.pref_show_battery)
            useDefaultStyle()
            setContentLayout(R.layout.dialog_content_at_a_glance_preview) { }
            addPremiumSwitch(core.premiumManager, showBattery) { _, isChecked ->
                prefs.edit { putBoolean("dralalio.launcher.key.SHOW_BATTERY", isChecked) }
            }
        }
    }

    private fun loadDrawable(drawableRes: Int): suspend () -> Drawable {
        return { ScaledDrawable(DrawableUtils.getDrawable(appContext, drawableRes), 0.6666667f) }
    }

    companion object
}
