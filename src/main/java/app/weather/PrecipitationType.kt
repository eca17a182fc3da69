package app.weather

/** What falls from the sky, as the weather icons tell it. */
enum class PrecipitationType {
    /**
     * NONE is the dry case; the mixed kinds are values of their own, not combined flags.
     */
    NONE,
    RAIN,
    RAIN_AND_SNOW,
    SNOW,
    RAIN_AND_THUNDER,
}
