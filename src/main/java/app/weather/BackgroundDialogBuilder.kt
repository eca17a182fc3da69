/*
 * Builds the background color mode sheet and handles its result. The builder adds radio buttons
 * for modes 0, 3 (only when the hybrid flag is on), 2 and 1, plus a switch with id -1, and
 * preselects the current mode and the switch state. The inner listener compares the returned ids
 * with the theming manager's state and with the mode captured at construction. It writes only what
 * changed.
 */
package app.weather

import android.app.Activity
import dralalio.launcher.R
import dralalio.launcher.dialog.SelectionSheet
import dralalio.launcher.util.FeatureFlags
import kotlinx.coroutines.launch
import theming.ThemingManager
import java.lang.ref.WeakReference

class BackgroundDialogBuilder(
    private val themingManager: ThemingManager,
    private val mode: Int,
    private val activityRef: WeakReference<out Activity>
) : Function1<SelectionSheet<Int>.Builder, Unit> {
    override fun invoke(builder: SelectionSheet<Int>.Builder) {

        builder.setTitle(R.string.pref_background_color_mode)

        builder.addRadioButton(0,
            title = themingManager.getBackgroundLabel(0))

        if (FeatureFlags.hybridModeEnabled) {
            builder.addRadioButton(3, R.string.background_color_hybrid)
        }

        builder.addRadioButton(2,
            title = themingManager.getBackgroundLabel(2))

        builder.addRadioButton(1,
            title = themingManager.getBackgroundLabel(1))

        builder.updateSelection(mode)

        // -1 is the id of the "use black as dark theme" switch
        builder.addSwitch(
            -1,
            titleRes = R.string.pref_use_black_as_dark_theme,
            subtitleRes = R.string.pref_use_black_as_dark_theme_summary
        )

        if (themingManager.useBlackAsDarkTheme) {
            // Pre-check the switch when the black theme is in use.
            builder.updateSelection(-1)
        }

        builder.onSelectionComplete(listener = BackgroundSelectListener())
    }

    inner class BackgroundSelectListener : Function1<Collection<Int>, Unit> {
        override fun invoke(collection: Collection<Int>) {
            val useBlackAsDarkThemeChecked = collection.contains(-1)

            // The listener acts only when the switch state differs from the stored one, so
            // confirming the sheet without touching the switch never recreates the activity.
            if (useBlackAsDarkThemeChecked != themingManager.useBlackAsDarkTheme) {
                themingManager.updateUseBlackAsDarkTheme(useBlackAsDarkThemeChecked)

                val activity = activityRef.get()
                // If the activity has been collected or is no longer alive, the setting is still
                // saved, but the home recreate event and the recreation are both skipped.
                if (activity != null && ThemingManager.isActivityAlive(activity)) {
                    themingManager.launcherApp.launch {
                        themingManager.launcherApp.homeEvents.dispatch(ActionEvent.RECREATE_HOME_ACTIVITY)
                    }
                    activity.recreate()
                }
            }

            // The selected background mode is the entry that is not the switch.
            val checkedValue = collection.first { it != -1 }
            // `first` throws NoSuchElementException when the collection holds only -1. Saving and
            // `applyNightMode` run only when the checked mode differs from the constructor's mode,
            // for example mode 0 with 2 checked.
            if (mode != checkedValue) {
                val editor = themingManager.prefs.edit()
                editor.putInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", checkedValue)
                editor.apply()
                themingManager.applyNightMode()
            }
        }
    }
}
