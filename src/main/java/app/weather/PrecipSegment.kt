package app.weather

/** A stretch of the next minutes that is either rainy (its peak [precipitation] in mm/h) or dry (0). */
class PrecipSegment(val start: Long, val end: Long, val precipitation: Float) {
    /**
     * Any positive amount counts as rain; exactly 0 is dry.
     */
    val isRain: Boolean get() = precipitation > 0f
}
