package app.weather

import android.view.View

object ToggleSelectionAction : ActionHandler<GridSnapshot, View, Unit> {
    override fun invoke(dialog: GridSnapshot, view: View) {
        dialog.host.app.calendarManager.refreshCalendarEvents()
    }
}
