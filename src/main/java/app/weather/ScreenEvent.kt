package app.weather

import android.app.Activity

/** Something a screen asks of the home activity before it closes (e.g. a result handed to the app that started it). */
fun interface ScreenEvent {
    /**
     * Called with the home activity before it finishes, e.g. to set a result.
     */
    fun onFinish(activity: Activity)
}
