package app.weather

class LocationPoint(
  val count: Int,
  val alpha: Float,
  val scale: Float,
  val isEnabled: Boolean,
  val startTime: Long,
  val endTime: Long
) {
}

/** The name the forecast code also uses for [LocationPoint]. */
typealias ForecastEntry = LocationPoint
