package app.weather

/** Told of the periodic tick while the launcher is in the foreground, and when it stops. */
interface Tickable {
    fun onTick(time: Long)

    /**
     * Does nothing unless overridden, so only tickables with something to clean up need it.
     */
    fun onStop() {}
}
