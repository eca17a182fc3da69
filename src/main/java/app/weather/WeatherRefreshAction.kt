package app.weather

import dralalio.launcher.dialog.ActionDialogPresenter

internal class WeatherRefreshAction(private val dialogs: WeatherDialogs) : (ActionDialogPresenter) -> Unit {
  override operator fun invoke(presenter: ActionDialogPresenter) {
    // the clock's next tick brings its listeners, the weather among them, up to date
    val clock = dialogs.manager.core.timeClockWidget
    // The refresh runs on the clock's handler about one second later, not at once.
    clock.handler.postDelayed(clock::refresh, 1_024L)
  }
}
