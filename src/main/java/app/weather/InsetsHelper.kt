package app.weather

import android.content.Context
import android.content.SharedPreferences
import android.view.WindowInsets
import kotlin.math.roundToInt

/**
 * The geometry of the home window: the system bar insets and the window's height, kept up to date by the home
 * activity; listeners hear when they change.
 */
class InsetsHelper(context: Context, private val prefs: SharedPreferences) {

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

    // Where the home content starts, as a fraction of the window height; below 0 while the default is kept.
    private var paddingFraction = prefs.getFloat(KEY_PADDING, -1f)

    /** Rounds a vertical [position] to the 8 dp steps that the home padding moves in. */
    fun snapPosition(position: Int): Int {
        val step = 8 * density
        return ((position / step).roundToInt() * step).roundToInt()
    }

    /** The highest the home content may start without a widget: below the status bar. */
    fun minPosition(): Int = statusBarHeight

    /** How far down the home content starts by default, where the thumb reaches it. */
    fun reachableBottom(): Int = (screenHeight * DEFAULT_PADDING).toInt()

    fun defaultPaddingPosition(): Int = snapPosition(reachableBottom())

    /** Where the home content starts now. */
    fun paddingPosition(): Int =
        if (paddingFraction < 0f) defaultPaddingPosition() else (paddingFraction * screenHeight).roundToInt()

    fun setPaddingPosition(position: Int) {
        paddingFraction = position.toFloat() / screenHeight
    }

    fun savePadding() {
        prefs.edit().putFloat(KEY_PADDING, paddingFraction).apply()
    }

    /** The space between the home padding's resize handle and the widget's. */
    fun handleGap(): Int = (16 * density).roundToInt()

    /** A height in dp, in pixels. */
    fun scaleHeight(height: Int): Int = (height * density).roundToInt()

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

    private companion object {
        const val KEY_PADDING = "dralalio.launcher.key.HOME_PADDING"
        const val DEFAULT_PADDING = 0.4f
    }
}
