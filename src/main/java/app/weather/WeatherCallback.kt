package app.weather

/** Told by [WeatherProvider] when the weather to show has changed. */
fun interface WeatherCallback {
    /**
     * Takes no arguments: the receiver reads the new weather itself.
     */
    fun notifyChanged()
}
