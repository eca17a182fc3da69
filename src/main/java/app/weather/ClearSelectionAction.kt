package app.weather

import android.view.View

object ClearSelectionAction : ActionHandler<GridSnapshot, View, Unit> {
    override fun invoke(dialog: GridSnapshot, view: View) {
        dialog.host.app.weather.openSettings()
    }
}
