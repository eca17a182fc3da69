/*
 * Saves the toggle's checked state to the manager's preferences. When weather is switched on with
 * no saved location, it also shows the location prompt.
 */
package app.weather

import androidx.core.content.edit
import dralalio.launcher.dialog.ActionDialogPresenter

internal class WeatherToggleListener(private val dialogs: WeatherDialogs) : (ActionDialogPresenter, Boolean) -> Unit {
  override operator fun invoke(
    presenter: ActionDialogPresenter,
    isChecked: Boolean
  ) {
    dialogs.manager.preferences.edit {
      putBoolean("dralalio.launcher.key.WEATHER_ENABLED", isChecked)
    }

    if (isChecked && !dialogs.manager.hasSavedLocation()) {
      dialogs.manager.showLocationPrompt()
    }
  }
}
