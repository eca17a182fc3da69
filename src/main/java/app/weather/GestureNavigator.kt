package app.weather

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent

/** Reads the FAB's gestures (tap, long press, fling) while it is enabled and hands them to [listener]. */
class GestureNavigator(context: Context, listener: GestureDetector.OnGestureListener) {
    private val detector = GestureDetector(context, listener)
    private var enabled = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * While disabled, events never reach the detector and false is returned, so the touch is not
     * consumed.
     */
    fun onTouch(event: MotionEvent): Boolean = enabled && detector.onTouchEvent(event)
}
