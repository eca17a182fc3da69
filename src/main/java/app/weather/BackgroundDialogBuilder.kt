package app.weather

import android.app.Activity
import dralalio.launcher.R
import dralalio.launcher.dialog.SelectionSheet
import dralalio.launcher.util.FeatureFlags
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class BackgroundDialogBuilder(
    private val themingManager: ThemingManager,
    private val mode: Int,
    private val activityRef: WeakReference<Activity?>
) : Function1<SelectionSheet<Int>.Builder, Unit> {
    override fun invoke(builder: SelectionSheet<Int>.Builder) {

        builder.setTitle(R.string.pref_background_color_mode)

        builder.addRadioButton(0,
            labelText = themingManager.getBackgroundLabelOf(0))

        if (FeatureFlags.hybridModeEnabled) {
            builder.addRadioButton(3, R.string.background_color_hybrid)
        }

        builder.addRadioButton(2,
            labelText = themingManager.getBackgroundLabelOf(2))

        builder.addRadioButton(1,
            labelText = themingManager.getBackgroundLabelOf(1))

        builder.updateSelection(mode)

        // -1 is the id of the "use black as dark theme" switch
        builder.addSwitch(
            -1,
            labelResId = R.string.pref_use_black_as_dark_theme,
            descResId = R.string.pref_use_black_as_dark_theme_summary
        )

        if (themingManager.isUseBlackAsDarkTheme) {
            // Pre-check the switch when the black theme is in use.
            builder.updateSelection(-1)
        }

        builder.show(listener = BackgroundSelectListener())
    }

    inner class BackgroundSelectListener : Function1<Collection<Int>, Unit> {
        override fun invoke(collection: Collection<Int>) {
            val useBlackAsDarkThemeChecked = collection.contains(-1)

            if (useBlackAsDarkThemeChecked != themingManager.isUseBlackAsDarkTheme) {
                themingManager.applyBlackThemeChange(useBlackAsDarkThemeChecked)

                val activity = activityRef.get()
                if (activity != null && ThemingManager.isActivityAlive(activity)) {
                    themingManager.launcherApp.launch {
                        themingManager.launcherApp.homeScreen.scrollController.sendEvent(ActionEvent.RECREATE_HOME_ACTIVITY)
                    }
                    activity.recreate()
                }
            }

            // The selected background mode is the entry that is not the switch.
            val checkedValue = collection.first { it != -1 }
            if (mode != checkedValue) {
                val editor = themingManager.prefs.edit()
                editor.putInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", checkedValue)
                editor.apply()
                themingManager.reapplyNightMode()
            }
        }
    }
}
