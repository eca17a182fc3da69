/*
 * Builds the launcher's home-screen settings sheets: app integrations, the at-a-glance widget
 * sheet, a calendar sub-sheet and a battery dialog. Each of the sheet-building methods fills a
 * SelectionSheet with rows and hands it to core.dialogManager. Each row's onChange lambda does one
 * of three things: writes a boolean into the shared SharedPreferences, opens another sheet or
 * dialog, or closes the current dialog and passes control to home-screen code. Row titles,
 * subtitles and checkbox states are read from prefs while the sheet is built, so an open sheet
 * does not refresh after a nested dialog changes a value. Rows for premium features show "enabled"
 * only when the stored flag and the premium state are both true.
 */
package homescreen

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.widget.Toast
import androidx.core.content.edit
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.SelectionSheet
import dralalio.launcher.util.DrawableUtils
import dralalio.launcher.util.LinkOpener
import dralalio.launcher.widget.PrimaryWidgetPreviewScreen
import dralalio.launcher.widget.WidgetItem
import dralalio.launcher.R
import app.weather.InsetPaddingDrawable
import home_screen.ResizeArgs
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.weather.ActionEvent

/**
 * Keeps no mutable state of its own; every sheet is rebuilt from prefs and core each time its open
 * method runs.
 */
class SubSettingsDialogFactory(val core: LauncherContext) {

    private val prefs: SharedPreferences = core.prefs
    private val appContext: Context = core.context

    /**
     * Read once when the factory is constructed, so the enabled/disabled subtitles keep this value
     * even if premium state changes later; ensureCalendarEnabled reads the state again on every
     * call instead.
     */
    private val isPremium = core.premiumManager.state.isPremium

    /**
     * Runs [onEnabled] when premium is unlocked; otherwise shows the purchase dialog and returns false.
     */
    private fun ensureCalendarEnabled(titleRes: Int, descRes: Int = 0, onEnabled: () -> Unit = {}): Boolean {
        // Checks the live premium state rather than the cached isPremium field, so a purchase made
        // since construction takes effect here.
        return if (core.premiumManager.state.isPremium) {
            onEnabled()
            true
        } else {
            core.dialogManager.show {
                setTitleRes(titleRes)
                useDefaultStyle()
                // A descRes of 0 is the default and leaves the purchase dialog with only a title.
                if (descRes != 0) {
                    setMessageRes(descRes)
                }
                setPurchaseAction(core.premiumManager)
                setDisableButton(false)
            }
            // The callers in this class ignore the result; false only signals that onEnabled was
            // not run.
            false
        }
    }

    fun openAppIntegrationsDialog() {
        val dialogModel = SelectionSheet<String>(core) {
            setTitle(R.string.pref_app_integrations)
            // Read once while the sheet is built, to set the checkbox's initial state.
            val sesameEnabled = core.sesame.isHomeSearchEnabled

            addCheckbox(
                "KEY_SESAME",
                R.string.pref_sesame_integration,
                subtitleRes = R.string.pref_sesame_integration_summary,
                iconLoader = loadDrawable(R.drawable.ic_sesame_24dp),
                onChange = { _, checked -> core.sesame.setHomeSearch(checked, null) },
                checked = sesameEnabled
            )

            addNoIndicatorSelection(
                "KEY_KLWP",
                R.string.klwp_integration,
                subtitleRes = R.string.klwp_integration_summary,
                iconLoader = loadDrawable(R.drawable.ic_klwp_24dp),
                onChange = { view, _ ->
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
            setTitle(R.string.pref_category_home_widget)
            // Hint mode adds an explanatory message, delays the follow-up screens by 500 ms and
            // leaves out the settings-button row.
            if (showHintOnly) {
                addMessage(R.string.pref_category_home_widget_hint)
            }

            // This row reuses the calendar-events preference key but only opens the calendar
            // sub-sheet; its subtitle joins two labels with the concatenation_comma format.
            addNoIndicatorSelection(
                "dralalio.launcher.key.CALENDAR_EVENTS_ENABLED",
                R.string.pref_home_widget_calendar,
                subtitle = appContext.getString(
                    R.string.concatenation_comma,
                    appContext.getString(R.string.pref_calendar_home_events),
                    appContext.getString(R.string.pref_show_date)
                ),
                iconLoader = loadDrawable(R.drawable.ic_calendar_24dp),
                onChange = { _, _ -> showHomeWidgetDialog() }
            )

            addNoIndicatorSelection(
                "KEY_WEATHER",
                R.string.pref_weather,
                subtitleRes = if (prefs.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false) && isPremium)
                    R.string.state_enabled else R.string.state_disabled,
                iconLoader = loadDrawable(R.drawable.ic_sun_24dp),
                onChange = { _, _ -> core.weather.openSettings() }
            )

            // Non-null only when the host's current item is a WidgetItem; this choice sets both
            // the edit-or-add title and the label subtitle.
            val customWidget = core.widgetHost.state.currentItem as? WidgetItem
            addNoIndicatorSelection(
                "KEY_WIDGETS",
                if (customWidget != null) R.string.pref_custom_widget_edit else R.string.pref_custom_widget_add,
                subtitle = customWidget?.label,
                iconLoader = loadDrawable(R.drawable.ic_widgets_24dp),
                onChange = { view, _ ->
                    if (customWidget != null) {
                        // The sheet is closed and the home screen scrolled back before the editor
                        // opens, so the editor is not shown on top of the settings sheet.
                        closeDialogs()
                        core.homeScreen.resetScroll()
                        core.launch {
                            // In hint mode the editor opens half a second after the sheet is
                            // dismissed; otherwise it opens at once inside the coroutine.
                            if (showHintOnly) {
                                delay(500L)
                            }
                            CustomWidgetEditor.open(core, view, customWidget)
                        }
                    } else if (PrimaryWidgetPreviewScreen.showPreview(core, settingsMode = showHintOnly)) {
                        closeDialogs()
                    }
                }
            )

            // When the clock is swapped with the widget, the clock row becomes a plain entry whose
            // tap only shows a toast explaining why it cannot be toggled.
            if (!core.homeScreen.swapClockWithWidget) {
                val showClock = prefs.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true)
                addCheckbox(
                    "dralalio.launcher.key.SHOW_CLOCK",
                    R.string.pref_show_clock,
                    onChange = { _, isChecked -> prefs.edit { putBoolean("dralalio.launcher.key.SHOW_CLOCK", isChecked) } },
                    checked = showClock
                )
            } else {
                addNoIndicatorSelection(
                    "dralalio.launcher.key.SHOW_CLOCK",
                    R.string.pref_show_clock,
                    subtitleRes = R.string.pref_show_clock_summary_disabled_by_widget,
                    onChange = { _, _ -> Toast.makeText(appContext, R.string.pref_show_clock_summary_disabled_by_widget, Toast.LENGTH_SHORT).show() }
                )
            }

            // The media-player toggle is offered only while the notification listener is enabled;
            // otherwise the row just shows a toast.
            if (core.notificationListenerHelper.isEnabled) {
                val showMediaPlayer = prefs.getBoolean("dralalio.launcher.key.SHOW_MEDIA_PLAYER", true)
                addCheckbox(
                    "dralalio.launcher.key.SHOW_MEDIA_PLAYER",
                    R.string.pref_media_player,
                    subtitleRes = R.string.pref_media_player_summary,
                    onChange = { _, isChecked -> prefs.edit { putBoolean("dralalio.launcher.key.SHOW_MEDIA_PLAYER", isChecked) } },
                    checked = showMediaPlayer
                )
            } else {
                addNoIndicatorSelection(
                    "dralalio.launcher.key.SHOW_MEDIA_PLAYER",
                    R.string.pref_media_player,
                    subtitleRes = R.string.pref_media_player_summary_disabled,
                    onChange = { _, _ -> Toast.makeText(appContext, R.string.pref_media_player_summary_disabled, Toast.LENGTH_SHORT).show() }
                )
            }

            // Combines the stored flag with the cached premium state, so both the subtitle and the
            // checked mark reflect the effective state, not the raw preference.
            val batteryEnabled = prefs.getBoolean("dralalio.launcher.key.SHOW_BATTERY", false) && isPremium
            addNoIndicatorSelection(
                "dralalio.launcher.key.SHOW_BATTERY",
                R.string.pref_show_battery,
                subtitleRes = if (batteryEnabled) R.string.state_enabled else R.string.state_disabled,
                onChange = { _, _ -> showBatteryDialogInternal() },
                checked = batteryEnabled
            )

            // Follows the same close, reset-scroll and optional 500 ms delay sequence as the
            // custom widget editor, then shows the resize dialog.
            addNoIndicatorSelection(
                "KEY_MOVE_HOME_WIDGET",
                R.string.pref_move_home_widget,
                onChange = { _, _ ->
                    closeDialogs()
                    core.homeScreen.resetScroll()
                    core.launch {
                        if (showHintOnly) {
                            delay(500L)
                        }
                        core.dialogManager.show(ResizeArgs())
                    }
                }
            )

            if (!showHintOnly) {
                addNoIndicatorSelection(
                    "KEY_SETTINGS_BUTTON",
                    R.string.pref_title,
                    iconLoader = loadDrawable(R.drawable.settings_gear),
                    onChange = { _, _ ->
                        closeDialogs()
                        core.homeEvents.dispatch(ActionEvent.LAUNCH_SETTINGS)
                    }
                )
            }
        }
        core.dialogManager.show(dialogModel)
    }

    /**
     * Hides only the dialog the manager reports as current; when there is none, nothing happens.
     */
    private fun closeDialogs() {
        core.dialogManager.getCurrentDialog()?.let { core.dialogManager.hide(it, false) }
    }

    /**
     * Defaults to true, so the date shows until the user unchecks it.
     */
    private fun isCalendarShown(): Boolean {
        return prefs.getBoolean("dralalio.launcher.key.SHOW_CALENDAR", true)
    }

    private fun showHomeWidgetDialog() {
        val dialogModel = SelectionSheet<String>(core) {
            setCompact(false)
            setTitle(R.string.pref_home_widget_calendar)
            val showCalendar = isCalendarShown()

            addCheckbox(
                "dralalio.launcher.key.SHOW_CALENDAR",
                R.string.pref_show_date,
                subtitleRes = R.string.pref_calendar_agenda_launch_tip_short,
                onChange = { _, isChecked -> prefs.edit { putBoolean("dralalio.launcher.key.SHOW_CALENDAR", isChecked) } },
                checked = showCalendar
            )

            addNoIndicatorSelection(
                "dralalio.launcher.key.CALENDAR_EVENTS_ENABLED",
                R.string.pref_calendar_home_events,
                subtitleRes = if (prefs.getBoolean("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", false) && isPremium)
                    R.string.state_enabled else R.string.state_disabled,
                iconLoader = loadDrawable(R.drawable.ic_event_24dp),
                onChange = { _, _ -> core.calendarManager.showHomeEventsDialog() }
            )

            addNoIndicatorSelection(
                "KEY_CALENDAR_FILTER",
                R.string.pref_calendar_filter,
                subtitleRes = R.string.pref_calendar_agenda_launch_tip_short,
                iconLoader = loadDrawable(R.drawable.ic_filter_alt_24dp),
                onChange = { _, _ ->
                    ensureCalendarEnabled(R.string.pref_calendar_filter) { core.calendarManager.showCalendarFilterSelection() }
                }
            )
        }
        core.dialogManager.show(dialogModel)
    }

    private fun showBatteryDialogInternal() {
        // Reads the raw stored flag, not combined with premium, to seed the dialog's toggle.
        val showBattery = core.prefs.getBoolean("dralalio.launcher.key.SHOW_BATTERY", false)
        core.dialogManager.show {
            setTitleRes(R.string.pref_show_battery)
            useDefaultStyle()
            setNeutralButton(R.layout.dialog_content_at_a_glance_preview) { _, _ -> }
            // The toggle writes SHOW_BATTERY directly; the at-a-glance row's subtitle shows the
            // change only after that sheet is opened again.
            setPurchaseAction(core.purchaseManager, showBattery) { _, isChecked ->
                prefs.edit { putBoolean("dralalio.launcher.key.SHOW_BATTERY", isChecked) }
            }
        }
    }

    /**
     * Returns a suspend lambda, so the drawable is loaded only when the sheet invokes it, and
     * wraps it in an InsetPaddingDrawable using the fixed factor shown.
     */
    private fun loadDrawable(drawableRes: Int): suspend () -> Drawable {
        return { InsetPaddingDrawable(DrawableUtils.getDrawable(appContext, drawableRes), 0.6666667f) }
    }

    companion object
}
