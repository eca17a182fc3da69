/*
 * Turns vertical drags that overscroll a RubberBandLayout into status bar and search gestures. A
 * gesture starts only when the overscroll callback arrives after onTouch has seen a move. That
 * callback obtains a VelocityTracker and records whether the drag came from the top or the bottom.
 * Later moves in the top zone peek or hide the status bar, and lifting the finger checks for a
 * fling. A downward fling from the top expands the status bar or reloads the search screen, and an
 * upward fling from the bottom opens search from home when the home-search preference is on.
 */
package dralalio.launcher.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration

import app.weather.ActionEvent
import app.weather.AppSettings
import app.weather.HomeEvents
import app.weather.ScreenConfig

import dralalio.launcher.R
import dralalio.launcher.ui.OverscrollHelper
import dralalio.launcher.ui.RubberBandLayout

import kotlin.math.abs

class StatusBarGestureListener(
    private val context: Context,
    private val barController: HomeEvents,
    private val rubberBandLayout: RubberBandLayout,
    private val homeController: AppSettings,
    private val prefs: SharedPreferences
) : View.OnTouchListener, OverscrollHelper.OverscrollListener {
    companion object {
        private const val HOME_SEARCH_KEY = "dralalio.launcher.key.HOME_SEARCH"
        private const val VELOCITY_FORCE_FACTOR = 30
        private const val VELOCITY_MEASUREMENT_SAMPLE_PER_SECOND = 1000
    }

    enum class TouchZone {
        TOP, MIDDLE, BOTTOM
    }

    private var velocityTracker: VelocityTracker? = null
    private var tracking = false
    private var pendingStart = false
    private var statusBarPeeked = false
    private var consumed = false
    private var zone = TouchZone.MIDDLE
    private var minFlingVelocity = 0f
    private var peekThreshold = 0F
    /**
     * This is the Y the finger must cross to toggle the peek: below it while not peeked, above it
     * while peeked.
     */
    private var peekEdgeY = 0f

    private val isHomeSearchEnabled: Boolean
        get() = prefs.getBoolean(HOME_SEARCH_KEY, false)

    init {
        val viewConfiguration = ViewConfiguration.get(context)
        // The fling threshold is in pixels per second, matching the 1000 ms units given to
        // computeCurrentVelocity; a scaled minimum of 50 gives 1500.
        minFlingVelocity = VELOCITY_FORCE_FACTOR.toFloat() * viewConfiguration.scaledMinimumFlingVelocity
        peekThreshold =
            context.resources.getDimension(R.dimen.gesture_peek_status_bar_threshold)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                if (consumed) return consumed
                tracking = true
                // Dragging from the top peeks the status bar; dragging back past the threshold hides it again
                if (zone == TouchZone.TOP) {
                    if (pendingStart) {
                        // The first move after the overscroll places the edge one threshold below
                        // the finger, so the bar peeks only after a further drag of peekThreshold.
                        peekEdgeY = event.y + peekThreshold
                        pendingStart = false
                    } else if (statusBarPeeked) {
                        if (event.y < peekEdgeY) {
                            barController.dispatch(ActionEvent.HIDE_STATUS_BAR)
                            peekEdgeY = event.y + peekThreshold
                            statusBarPeeked = false
                        }
                    } else {
                        // With threshold 40 and a first move at y=100, the edge is 140. A move to
                        // 150 peeks and sets the edge to 110, and dragging back above 110 hides
                        // the bar and moves the edge 40 below the finger.
                        if (event.y > peekEdgeY) {
                            // On the search screen the peek state and edge still change; only the
                            // dispatch is skipped.
                            if (homeController.currentState != ScreenConfig.SEARCH)
                                barController.dispatch(ActionEvent.PEEK_STATUS_BAR)
                            peekEdgeY = event.y - peekThreshold
                            statusBarPeeked = true
                        }
                    }
                }
                // The tracker exists only after the overscroll callback, so moves before it are
                // not sampled.
                velocityTracker?.addMovement(event)
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Any rubber-band overscroll is released at the end of every touch, whether or not
                // a gesture started.
                rubberBandLayout.absorbOverscroll(0f)
                tracking = false
                pendingStart = false
                velocityTracker?.run {
                    computeCurrentVelocity(VELOCITY_MEASUREMENT_SAMPLE_PER_SECOND)
                    val yVelocity = getYVelocity(event.getPointerId(event.actionIndex))
                    if (abs(yVelocity) > minFlingVelocity) {
                        // Positive Y velocity is downward motion in screen coordinates.
                        if (yVelocity > 0 && zone == TouchZone.TOP) {
                            if (homeController.currentState == ScreenConfig.SEARCH && isHomeSearchEnabled)
                                homeController.reloadScreen()
                            else
                                LauncherUtil.expandStatusBar(context)
                        } else if (yVelocity < 0 && zone == TouchZone.BOTTOM && homeController.currentState == ScreenConfig.HOME && isHomeSearchEnabled) {
                            homeController.launchSearch()
                        }
                    }
                    clear()
                    recycle()
                    // Nulling the tracker lets onOverscrollChanged start the next gesture, since
                    // it only acts while no tracker exists.
                    velocityTracker = null
                }
                // Resetting to MIDDLE keeps a later touch without an overscroll from triggering
                // top or bottom actions.
                zone = TouchZone.MIDDLE
            }
        }
        return consumed
    }

    override fun onOverscrollChanged(fromTop: Boolean) {
        // Only the first overscroll of a drag that onTouch is already tracking starts a gesture;
        // later callbacks are ignored until release.
        if (velocityTracker == null && tracking) {
            velocityTracker = VelocityTracker.obtain()
            pendingStart = true
            if (fromTop) {
                statusBarPeeked = false
            }
            zone = if (fromTop) TouchZone.TOP else TouchZone.BOTTOM
        }
    }

    /**
     * Release is handled on ACTION_UP or ACTION_CANCEL in onTouch, so nothing is done here.
     */
    override fun onOverscrollReleased() {
    }
}
