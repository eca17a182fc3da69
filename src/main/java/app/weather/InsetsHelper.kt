package app.weather

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Point
import android.view.WindowInsets
import kotlin.math.roundToInt

/** The home screen's layout: where its content starts (the padding), as [InsetsHelper] keeps it. */
typealias GridConfig = InsetsHelper

/** The home layout: its [ControllerListener] hears that the insets or the window's height changed. */
object State {
    interface ControllerListener : InsetsHelper.Listener {
        fun onGridChanged(grid: GridConfig) {}

        /**
         * By default an insets change is heard as a grid change.
         */
        override fun onInsetsChanged(insets: InsetsHelper) = onGridChanged(insets)
    }
}

/**
 * The geometry of the home window: the system bar insets and the window's height, kept up to date by the home
 * activity; listeners hear when they change.
 */
class InsetsHelper(context: Context, private val prefs: SharedPreferences) {

    interface Listener {
        fun onInsetsChanged(insets: InsetsHelper)
    }

    /** Told when the scrollbar's track area or the list's scroll offset change. */
    interface OnScrollListener {
        fun onScrolled(helper: InsetsHelper)
    }

    private val listeners = ArrayList<Listener>()
    private val scrollListeners = ArrayList<OnScrollListener>()
    private val resources = context.resources

    // ── The list's scroll offset and the scrollbar's track ─────────────────

    private var toolbarVisible = false
    /**
     * -1 means no padding has been set: minScroll is then 1.5 times the status bar (48 px gives
     * 72).
     */
    private var scrollPaddingTop = -1
    private var scrollPaddingBottom = 0

    /** The height of the toolbar box: the status bar and the search field under it. */
    fun toolbarHeight(): Int = statusBarHeight + resources.getDimensionPixelSize(dralalio.launcher.R.dimen.toolbar_height)

    /** The top zone of the window that the status bar and the toolbar take. */
    val topInset: Int get() = toolbarHeight()

    /** Where, under the list's top padding, a row that the list is scrolled to is placed: below the toolbar when shown. */
    val scrollPosition: Int get() = if (toolbarVisible) toolbarHeight() - statusBarHeight else 0

    /** The top of the scrollbar's track area. */
    val minScroll: Float get() = if (scrollPaddingTop >= 0) scrollPaddingTop.toFloat() else statusBarHeight * 1.5f

    /** The bottom of the window above the navigation bar. */
    val bottomLimit: Float get() = (screenHeight - navBarHeight).toFloat()

    /** The zone above [bottomLimit] that the FAB and the bottom scrim take; the track ends above it. */
    val bottomPadding: Float
        get() = scrollPaddingBottom + resources.getDimension(dralalio.launcher.R.dimen.scrollbar_bottom_padding)

    /** The bottom of the scrollbar's track area. */
    fun getMaxScroll(): Float = bottomLimit - bottomPadding

    /** The height of a track of [sectionCount] sections: a fixed height for each, at most the track area. */
    fun getTrackHeight(sectionCount: Int): Float =
        (sectionCount * resources.getDimension(dralalio.launcher.R.dimen.scrollbar_section_height)).coerceAtMost(getMaxScroll() - minScroll)

    /** The top of a track of [trackHeight] centered in the area from [min] to [max]. */
    fun computeTargetOffset(min: Int, max: Int, trackHeight: Int): Float =
        (min + (max - min - trackHeight) / 2f).coerceAtLeast(min.toFloat())

    /** The padding of the scroll view: the track keeps clear of [top] and of [bottom] above the navigation bar. */
    fun setScrollPadding(top: Int, bottom: Int) {
        // Unchanged values return at once, so the listeners are not told.
        if (top == scrollPaddingTop && bottom == scrollPaddingBottom) return
        scrollPaddingTop = top
        scrollPaddingBottom = bottom
        notifyScrollListeners()
    }

    fun setToolbarVisible(visible: Boolean) {
        if (visible == toolbarVisible) return
        toolbarVisible = visible
        notifyScrollListeners()
    }

    /** Adds [listener]; with [notifyNow] it hears the present values at once. */
    fun attach(listener: OnScrollListener, notifyNow: Boolean) {
        if (listener !in scrollListeners) scrollListeners.add(listener)
        // Tells this listener at once without telling the others.
        if (notifyNow) listener.onScrolled(this)
    }

    fun detach(listener: OnScrollListener) {
        scrollListeners.remove(listener)
    }

    private fun notifyScrollListeners() {
        // Iterates over a copy, so a listener may detach while it is told.
        scrollListeners.toList().forEach { it.onScrolled(this) }
    }

    val density: Float = context.resources.displayMetrics.density
    var statusBarHeight: Int = 0
        private set
    var navBarHeight: Int = 0
        private set
    /**
     * Taken from the display until the home activity gives the window's height.
     */
    var screenHeight: Int = context.resources.displayMetrics.heightPixels
        private set

    // Where the home content starts, as a fraction of the window height; below 0 while the default is kept.
    private var paddingFraction = prefs.getFloat(KEY_PADDING, -1f)

    /** Rounds a vertical [position] to the 8 dp steps that the home padding moves in. */
    fun snapPosition(position: Int): Int {
        // For example, density 2.5 gives a step of 20 px: 130 / 20 = 6.5, which rounds to 7,
        // giving 140.
        val step = 8 * density
        return ((position / step).roundToInt() * step).roundToInt()
    }

    /** The highest the home content may start without a widget: below the status bar. */
    fun minPosition(): Int = statusBarHeight

    /** How far down the home content starts by default, where the thumb reaches it. */
    fun reachableBottom(): Int = (screenHeight * DEFAULT_PADDING).toInt()

    /**
     * For example, a 2000 px window gives 2000 × 0.4 = 800, which is already on a 20 px step.
     */
    fun defaultPaddingPosition(): Int = snapPosition(reachableBottom())

    /** Where the home content starts now. */
    fun paddingPosition(): Int =
        if (paddingFraction < 0f) defaultPaddingPosition() else (paddingFraction * screenHeight).roundToInt()

    fun setPaddingPosition(position: Int) {
        // Kept as a fraction, so it follows height changes: 900 of 2000 px is 0.45, and 0.45 of a
        // 1600 px window is 720.
        paddingFraction = position.toFloat() / screenHeight
    }

    fun savePadding() {
        // Saves the fraction. apply writes it in the background.
        prefs.edit().putFloat(KEY_PADDING, paddingFraction).apply()
    }

    // The home screen reads the padding as its layout (GridConfig) under these names: an index is how far the home
    // content stands below its default place, the top of the list.
    fun getMaxIndex(): Int = (paddingPosition() - defaultPaddingPosition()).coerceAtLeast(0)

    fun getDefaultIndex(): Int = 0

    /**
     * A negative index clamps to the default position.
     */
    fun setIndex(index: Int) = setPaddingPosition(defaultPaddingPosition() + index.coerceAtLeast(0))

    /** The space between the home padding's resize handle and the widget's. */
    fun handleGap(): Int = (16 * density).roundToInt()

    /** The size in pixels of a home widget of [info]: the width of the window, the provider's least height. */
    fun getWidgetSize(info: AppWidgetProviderInfo): Point =
        Point(resources.displayMetrics.widthPixels, info.minHeight)

    /** A height in dp, in pixels. */
    fun scaleHeight(height: Int): Int = (height * density).roundToInt()

    /** Takes the window's insets; true when they differ from the ones known. */
    fun onInsetsChanged(insets: WindowInsets): Boolean {
        val top = insets.systemWindowInsetTop
        val bottom = insets.systemWindowInsetBottom
        // Unchanged insets return false and no listener is told.
        if (top == statusBarHeight && bottom == navBarHeight) return false
        statusBarHeight = top
        navBarHeight = bottom
        // Both kinds of listener are told, since the track area depends on the insets.
        notifyListeners()
        notifyScrollListeners()
        return true
    }

    fun setViewHeight(height: Int) {
        // A height of 0 or less is never taken, since setPaddingPosition divides by screenHeight.
        if (height <= 0 || height == screenHeight) return
        screenHeight = height
        notifyListeners()
        notifyScrollListeners()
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
        /**
         * The default start is 40% of the window height.
         */
        const val DEFAULT_PADDING = 0.4f
    }
}
