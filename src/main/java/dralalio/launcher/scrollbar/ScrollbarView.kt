package dralalio.launcher.scrollbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.graphics.ColorUtils
import app.weather.withStyledAttributes
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.ui.RubberBandLayout

/**
 * The home list's frame (scroll_view): it holds the list, stretches when the list is pulled past its ends, and draws
 * the side scrollbar of [ScrollbarController] over it, which gets the touches on the track first.
 */
class ScrollbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RubberBandLayout(context, attrs, defStyleAttr) {

    private var controller: ScrollbarController? = null
    private var tracking = false

    /** The colour of the section labels on the wallpaper, and of their shadow. */
    var textColorOnWallpaper: Int = withStyledAttributes(context, intArrayOf(android.R.attr.textColorPrimary)) { getColor(0, Color.WHITE) }
        private set
    var textShadowColorOnWallpaper: Int = shadowFor(textColorOnWallpaper)
        private set
    /** Light labels: the wallpaper under them is dark. */
    var isDarkWallpaper: Boolean = isLight(textColorOnWallpaper)
        private set

    init {
        // A layout skips its own drawing by default, and this clears that flag.
        setWillNotDraw(false)
    }

    fun setController(controller: ScrollbarController) {
        this.controller = controller
        // A controller set after layout would not learn the size until the next change, so it gets
        // the current size as both old and new.
        if (width > 0) controller.onSizeChanged(width, height, width, height)
    }

    fun setColors(textColor: Int) {
        textColorOnWallpaper = textColor
        textShadowColorOnWallpaper = shadowFor(textColor)
        isDarkWallpaper = isLight(textColor)
        invalidate()
    }

    /** The track keeps clear of [top] and of [bottom] above the navigation bar. */
    fun setPadding(top: Int, bottom: Int) {
        LauncherApplication.from(context).insetsHelper.setScrollPadding(top, bottom)
    }

    fun onStart() {
        // Ends any drag still open from before, then redraws the bar.
        controller?.endDrag(false)
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        controller?.onSizeChanged(w, h, oldw, oldh)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // The bar is drawn after the children, so it sits over the list.
        controller?.draw(canvas)
    }

    // Touches that start at either edge of the list (the track, or the margin for the other hand) go to the scrollbar.
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val controller = controller ?: return super.onInterceptTouchEvent(ev)
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            // The choice is made once per gesture, on ACTION_DOWN, and the later events of the
            // gesture follow it.
            tracking = controller.isInLeftTouchZone(ev.x) || controller.isInRightTouchZone(ev.x)
        }
        // Once this returns true, the list gets ACTION_CANCEL and the rest of the gesture comes to
        // onTouchEvent below.
        if (tracking && controller.onTouchEvent(ev)) return true
        return super.onInterceptTouchEvent(ev)
    }

    @Suppress("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val controller = controller
        if (controller == null || !tracking) return super.onTouchEvent(event)
        controller.onTouchEvent(event)
        // Cleared when the gesture ends, so a stray event afterwards goes to the layout.
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) tracking = false
        return true
    }

    private companion object {
        /**
         * A relative luminance above 0.5 counts as light.
         */
        fun isLight(color: Int): Boolean = ColorUtils.calculateLuminance(color) > 0.5

        /**
         * Light text gets a black shadow at alpha 0x60 (96/255, about 38%); dark text gets none.
         */
        fun shadowFor(textColor: Int): Int = if (isLight(textColor)) Color.argb(0x60, 0, 0, 0) else Color.TRANSPARENT
    }
}
