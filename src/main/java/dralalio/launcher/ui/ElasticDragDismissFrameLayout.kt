package dralalio.launcher.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.core.view.children
import dralalio.launcher.util.ActivityLaunchUtil
import kotlin.math.abs

/**
 * A frame whose content can be dragged up or down with resistance. Let go past [dismissDistance], or flung, it
 * tells its listeners that the content was dragged away; the content then springs back to its place.
 */
class ElasticDragDismissFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface DragListener {
        fun onDragProgress(dragX: Float, dragY: Float, velX: Float, velY: Float)

        fun onDragDismissed()
    }

    private val listeners = ArrayList<DragListener>()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * A release counts as a fling only above eight times the system's minimum fling speed.
     */
    private val flingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity * 8f
    /**
     * 112 dp in pixels: on a density of 3 this is 336 px.
     */
    private val dismissDistance = resources.displayMetrics.density * 112f

    private var velocityTracker: VelocityTracker? = null
    private var downX = 0f
    private var downY = 0f
    private var dragging = false

    fun addListener(listener: DragListener) {
        // Adding a listener twice keeps one entry, so it is called once.
        if (listener !in listeners) listeners.add(listener)
    }

    fun removeListener(listener: DragListener) {
        listeners.remove(listener)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = track(event)

    /**
     * Claiming ACTION_DOWN keeps the rest of the gesture coming to this view even when no child
     * takes it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean =
        track(event) || super.onTouchEvent(event) || event.actionMasked == MotionEvent.ACTION_DOWN

    // Follows one gesture; true while it drags the content
    private fun track(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates are used, so moving the children does not shift the
                // reference point.
                downX = event.rawX
                downY = event.rawY
                dragging = false
                velocityTracker?.recycle()
                velocityTracker = VelocityTracker.obtain().apply { addMovement(event) }
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downX
                val dy = event.rawY - downY
                // A drag starts only for a mostly vertical move past the touch slop. From then on
                // the parent may not take the gesture.
                if (!dragging && abs(dy) > touchSlop && abs(dy) > abs(dx)) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
                velocityTracker?.addMovement(event)
                // The content moves half the finger's distance: 100 px of finger gives 50 px. The
                // distance is measured from the down point, including the slop.
                if (dragging) dragTo(dx * DRAG_RESISTANCE, dy * DRAG_RESISTANCE)
            }
            // A cancel ends the drag like a lift but never dismisses.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                release(event.actionMasked == MotionEvent.ACTION_UP)
                return true
            }
        }
        return dragging
    }

    private fun dragTo(dragX: Float, dragY: Float) {
        // Only the vertical offset moves the content; the horizontal one is just reported.
        children.forEach { it.translationY = dragY }
        val tracker = velocityTracker ?: return
        tracker.computeCurrentVelocity(1000)
        // The listeners are called from a copy, so a listener may remove itself during the call.
        listeners.toList().forEach { it.onDragProgress(dragX, dragY, tracker.xVelocity, tracker.yVelocity) }
    }

    private fun release(lifted: Boolean) {
        val dragY = children.firstOrNull()?.translationY ?: 0f
        val velocityY = velocityTracker?.run { computeCurrentVelocity(1000); yVelocity } ?: 0f
        // A fling counts only in the direction of the drag: the speed and the offset must have the
        // same sign.
        val flung = abs(velocityY) > flingVelocity && velocityY * dragY > 0
        // The offset already has the resistance applied, so the finger must travel twice
        // dismissDistance (224 dp).
        if (lifted && (abs(dragY) >= dismissDistance || flung)) {
            listeners.toList().forEach { it.onDragDismissed() }
        }
        // The content springs back whether or not the drag was dismissed.
        children.forEach {
            it.animate().translationY(0f).setDuration(200).setInterpolator(ActivityLaunchUtil.enterInterpolator())
        }
        velocityTracker?.recycle()
        velocityTracker = null
    }

    private companion object {
        const val DRAG_RESISTANCE = 0.5f
    }
}
