package dralalio.launcher.util

/** Receives the result of a task, on the main thread. */
fun interface ResultCallback<T> {
    /**
     * A fun interface, so a Kotlin lambda can be passed wherever one is wanted.
     */
    fun onResult(result: T)
}
