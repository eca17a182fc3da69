package app.weather

import android.view.View

class AddAllClickAction(private val host: GridSnapshot.DialogHost) : ActionHandler<GridSnapshot, View, Unit> {
    override fun invoke(dialog: GridSnapshot, view: View) {
        host.app.notificationDialogs.showNotificationAccessDialog()
    }
}
