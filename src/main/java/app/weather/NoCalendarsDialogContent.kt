package app.weather

import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialog

/** Tells that the device has no calendar whose events could be filtered. */
internal object NoCalendarsDialogContent : (ActionDialog.ActionDialogBuilder) -> Unit {
    override fun invoke(builder: ActionDialog.ActionDialogBuilder) {
        builder.setTitleRes(R.string.pref_calendar_filter)
        builder.setMessageRes(R.string.calendar_filter_no_calendars)
        // Only an okay button: the dialog informs and offers no choice.
        builder.setButtonsRes(R.string.button_okay)
    }
}
