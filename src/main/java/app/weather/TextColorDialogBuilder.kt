/*
 * Builds a sheet with text color radio buttons 0, 1 and 2 and preselects the current mode. On
 * completion it saves a changed mode, and it asks home to recreate only when the dark text flag
 * flips.
 */
package app.weather

import dralalio.launcher.R
import dralalio.launcher.dialog.SelectionSheet
import kotlinx.coroutines.launch
import theming.ThemingManager

class TextColorDialogBuilder(
    private val themingManager: ThemingManager,
    private val mode: Int
) : Function1<SelectionSheet<Int>.Builder, Unit> {
    override fun invoke(builder: SelectionSheet<Int>.Builder) {
        builder.setTitle(R.string.pref_on_wallpaper_color_mode)

        listOf(0, 1, 2).forEach { textMode ->
            builder.addRadioButton(
                textMode,
                title = themingManager.getDarkTextLabel(textMode)
            )
        }

        builder.updateSelection(mode)
        builder.onSelectionComplete(listener = TextColorSelectListener())
    }

    inner class TextColorSelectListener : Function1<Collection<Int>, Unit> {
        override fun invoke(collection: Collection<Int>) {
            // Exactly one id must come back; otherwise IllegalArgumentException is thrown before
            // anything changes.
            require(collection.size == 1)
            // The flag is read before `updateDarkText` so the check below can tell whether the new
            // mode changes it. Two modes that give the same flag save the preference without
            // recreating home.
            val oldVal = themingManager.isDarkText
            val checkedId = collection.single()
            if (mode != checkedId) {
                themingManager.updateDarkText(checkedId)
                val editor = themingManager.prefs.edit()
                editor.putInt("dralalio.launcher.key.DARK_TEXT_MODE", checkedId)
                editor.apply()

                if (oldVal != themingManager.isDarkText) themingManager.launcherApp.launch {
                    themingManager.launcherApp.homeEvents
                        .dispatch(ActionEvent.RECREATE_HOME_ACTIVITY)
                }
            }
        }
    }
}
