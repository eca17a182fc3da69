package app.weather

import android.location.Location

/** A place by latitude and longitude, as the weather settings store it. */
data class Coordinates(val latitude: Float, val longitude: Float) {
    /**
     * Degrees narrowed from Double to Float, losing some precision.
     */
    constructor(location: Location) : this(location.latitude.toFloat(), location.longitude.toFloat())
}
