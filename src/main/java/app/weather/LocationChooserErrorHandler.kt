/*
 * Callback that removes the location activity-result listener from the dispatcher and ignores the
 * error it receives, including null.
 */
package app.weather

import common.ActivityResultDispatcher

internal class LocationChooserErrorHandler(
  private val dispatcher: ActivityResultDispatcher,
  private val listener: WeatherManager.LocationActivityResultListener
) : (Throwable?) -> Unit {
  override fun invoke(error: Throwable?) {
    dispatcher.removeListener(listener)
  }
}
