package app.weather

import common.ActivityResultDispatcher

internal class LocationChooserErrorHandler(
  private val chooser: ActivityResultDispatcher,
  private val activity: WeatherManager.LocationActivityResultListener
) : (Throwable?) -> Unit {
  override fun invoke(error: Throwable?) {
    chooser.removeListener(activity)
  }
}
