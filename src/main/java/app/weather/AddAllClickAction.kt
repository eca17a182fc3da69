/*
 * On click, ignores its arguments and shows the notification access dialog through the host's app.
 */
package app.weather

import android.view.View

class AddAllClickAction(private val host: GridSnapshot.DialogHost) : ActionHandler<GridSnapshot, View, Unit> {
    override fun invoke(dialog: OnboardingDialog, view: View) {
        host.app.notificationDialogs.showNotificationAccessDialog()
    }
}
