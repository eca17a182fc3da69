package app.weather

import android.content.Context
import android.content.SharedPreferences
import android.view.WindowInsets

/**
 * The geometry of the home window: the system bar insets and the window's height, kept up to date by the home
 * activity; listeners hear when they change.
 */
class InsetsHelper(context: Context, prefs: SharedPreferences) {

    interface Listener {
        fun onInsetsChanged(insets: InsetsHelper)
    }

    private val listeners = ArrayList<Listener>()

    val density: Float = context.resources.displayMetrics.density
    var statusBarHeight: Int = 0
        private set
    var navBarHeight: Int = 0
        private set
    var screenHeight: Int = context.resources.displayMetrics.heightPixels
        private set

    /** Takes the window's insets; true when they differ from the ones known. */
    fun onInsetsChanged(insets: WindowInsets): Boolean {
        val top = insets.systemWindowInsetTop
        val bottom = insets.systemWindowInsetBottom
        if (top == statusBarHeight && bottom == navBarHeight) return false
        statusBarHeight = top
        navBarHeight = bottom
        notifyListeners()
        return true
    }

    fun setViewHeight(height: Int) {
        if (height <= 0 || height == screenHeight) return
        screenHeight = height
        notifyListeners()
    }

    fun attach(listener: Listener) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun detach(listener: Listener) {
        listeners.remove(listener)
    }

    private fun notifyListeners() {
        listeners.toList().forEach { it.onInsetsChanged(this) }
    }
}
