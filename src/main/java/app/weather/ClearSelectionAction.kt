/*
 * On click, opens weather settings through the app reached from the dialog's host.
 */
package app.weather

import android.view.View

object ClearSelectionAction : ActionHandler<OnboardingDialog, View, Unit> {
    override fun invoke(dialog: OnboardingDialog, view: View) {
        dialog.host.app.weather.openSettings()
    }
}
