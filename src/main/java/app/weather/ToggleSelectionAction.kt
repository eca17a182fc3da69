/*
 * On click, asks the calendar manager of the dialog host's app to show the home events dialog.
 */
package app.weather

import android.view.View

object ToggleSelectionAction : ActionHandler<OnboardingDialog, View, Unit> {
    override fun invoke(dialog: OnboardingDialog, view: View) {
        dialog.host.app.calendarManager.showHomeEventsDialog()
    }
}
