package app.weather

internal class LocationChooserErrorHandler(
  private val chooser: ResultListenerHost,
  private val activity: WeatherManager.LocationActivityResultListener
) : (Throwable?) -> Unit {
  override fun invoke(error: Throwable?) {
    chooser.onError(activity)
  }
}
