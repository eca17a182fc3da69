package app.weather

import dralalio.launcher.dialog.ActionDialogPresenter

internal class WeatherRefreshAction(private val dialogs: WeatherDialogs) : (ActionDialogPresenter) -> Unit {
  override operator fun invoke(presenter: ActionDialogPresenter) {
    dialogs.manager.getClockWidget().handler.postDelayed(1_024L)
  }
}
