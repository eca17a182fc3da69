package app.weather

/**
 * Not a data class, so instances compare by identity.
 */
class LocationPoint(
  val iconRes: Int,
  val temperature: Float,
  val precipitation: Float,
  val isRain: Boolean,
  val startTime: Long,
  val endTime: Long
) {
}

/** The name the forecast code also uses for [LocationPoint]. */
typealias ForecastEntry = LocationPoint
