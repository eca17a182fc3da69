package app.weather

import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialog

/** Asks for a place once the weather is switched on without one; choosing opens the location chooser. */
internal class LocationPromptDialog(private val manager: WeatherManager) : (ActionDialog.ActionDialogBuilder) -> Unit {
    override fun invoke(builder: ActionDialog.ActionDialogBuilder) {
        builder.setTitleRes(R.string.dialog_weather_location_title)
        builder.setMessageRes(R.string.weather_enter_location)
        // The dialog's only action opens the chooser; cancelling only closes it.
        builder.setButtonsRes(R.string.weather_location_choose) { _, _ -> manager.openLocationChooser() }
        builder.setCancelButton()
    }
}
