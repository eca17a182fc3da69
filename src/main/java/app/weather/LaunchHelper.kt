package app.weather

import dralalio.launcher.core.LauncherContext

/** Tells whether the launcher has finished starting: gestures such as the scrollbar's double tap wait for it. */
class LaunchHelper(private val app: LauncherContext) {
    /**
     * This is false until start is called, and nothing sets it back.
     */
    private var started = false

    fun start() {
        started = true
    }

    fun isEnabled(): Boolean = started
}
