/*
 * Shows a dialog with draggable handles that set the home screen padding position and, when the
 * selected item is a WidgetHost, that widget's height. The dialog's onTouch drives both handles:
 * it moves the touched view with the finger, then on release hands its centre and fling velocity
 * to that handle's settleAt. settleAt clamps the value, springs the view there, and writes the
 * result into InsetsHelper or WidgetHost. PaddingHandle must exist before WidgetHandle, whose
 * limits read it, and the handles' onGlobalLayout must run after layout because it needs measured
 * view heights.
 */
package home_screen

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver
import androidx.core.math.MathUtils
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import common.ErrorReporter
import app.weather.InsetsHelper
import app.weather.ScreenConfig
import dralalio.launcher.dialog.BaseDialog
import dralalio.launcher.dialog.DialogDismissView
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.util.ActivityLaunchUtil
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.widget.WidgetHost
import dralalio.launcher.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.weather.ActionEvent

/**
 * Acts as its own global layout listener, for one-time handle placement, and as the touch listener
 * installed on every handle view.
 */
class ResizeDialog(host: DialogHost, args: ResizeArgs) : BaseDialog<ResizeArgs>(host, args), ViewTreeObserver.OnGlobalLayoutListener, View.OnTouchListener {
    private val dimensions: InsetsHelper = appCore.insetsHelper
    private val homeScreen = appCore.screens.homeScreen
    private val handleHeight: Float = appCore.appContext.resources.getDimension(R.dimen.material72)
    private val layoutId: Int = R.layout.resize_dialog
    /**
     * Lowest centre position a handle may reach: half a handle above the navigation bar. For
     * example, screenHeight 2000, navBarHeight 100 and handleHeight 180 give 2000 - 100 - 90 =
     * 1810.
     */
    private val maxTop = dimensions.screenHeight - dimensions.navBarHeight - (handleHeight / 2f).toInt()
    private val maxTopFloat = maxTop.toFloat()
    private val rootView: ViewGroup
    private val dismissView: DialogDismissView
    private val paddingHandle: PaddingHandle
    /**
     * Distance between the finger's raw Y and the touched view's top, recorded on ACTION_DOWN so
     * the view keeps its grab point while dragging.
     */
    private var touchStartY = 0f

    /**
     * Collects every motion event on any handle; its velocity is read on release and passed to the
     * spring as the fling speed.
     */
    private var velocityTracker = VelocityTracker.obtain()
    private val maxFlingVelocity = ViewConfiguration.get(appCore.appContext).scaledMaximumFlingVelocity.toFloat()

    private var dragOffset = 0f

    /**
     * Kotlin runs initialisers in declaration order, so rootView and paddingHandle are built here
     * before the widgetHandle property below. WidgetHandle's top limit calls
     * paddingHandle.getTopLimit() in its constructor and would fail if the order were reversed.
     */
    init {
        appCore.homeEvents.dispatch(ActionEvent.SMOOTH_SCROLL_TO_TOP)
        rootView = createContainer()
        dismissView = rootView.findViewById(R.id.dismiss_view)
        paddingHandle = PaddingHandle()
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
        dismissView.setOnClickListener { dismiss() }
    }

    // Only present when the selected widget is a WidgetHost
    private val widgetHandle: WidgetHandle? =
        (appCore.widgetHost.state.currentItem as? WidgetHost)?.let { WidgetHandle(it) }

    init {
        // Swallow clicks on the widget handle
        widgetHandle?.getView()?.setOnClickListener { }
    }

    /**
     * Handle limits and maxTop are computed once from the insets at construction, so the dialog
     * closes rather than keep stale bounds.
     */
    override fun onInsetsChanged(newDimensions: InsetsHelper) {
        dismiss()
    }

    /**
     * A resize handle represents a small thumb that slides up and down along the side of the
     * screen. Positional offset is represented using a spring allowing for elasticity.
     *
     * Positions refer to the vertical center of the handle view.
     */
    abstract inner class ResizeHandle(private val handleView: View) : ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {
        private val lineView = handleView.findViewById<View>(R.id.line)
        private val moveButton = handleView.findViewById<View>(R.id.move_button)

        private val undoButton = handleView.findViewById<View>(R.id.undo_button)
        private val undoTouchTarget = handleView.findViewById<View>(R.id.undo_button_touch_target)

        private var undoVisible = false
        private var moveVisible = false

        /**
         * Critically damped (ratio 1), used when a handle settles without fling velocity, so it
         * stops without overshoot.
         */
        private val fastSpring = SpringForce(0f).apply {
            setDampingRatio(1f)
            setStiffness(500f)
        }

        /**
         * Underdamped and softer, used after a fling so the handle overshoots slightly and bounces
         * into place.
         */
        private val slowSpring = SpringForce(0f).apply {
            setDampingRatio(0.85f)
            setStiffness(200f)
        }

        /**
         * Animates the view's top Y, not its centre; the minimum of 0 keeps the handle from
         * springing above the screen top.
         */
        private val positionAnimator = SpringAnimation(handleView, DynamicAnimation.Y).apply {
            setMinValue(0f)
        }

        /**
         * Logical resting centre of the handle; it can differ from the view's live position while
         * a drag or animation is in progress.
         */
        private var position: Int = 0

        /**
         * Clamps a requested position to the range this handle may occupy.
         */
        abstract fun clampPosition(fullPosition: Int): Int

        /**
         * The position the undo button returns the handle to.
         */
        abstract fun getBottomLimit(): Int

        /**
         * The position the handle starts at.
         */
        abstract fun getTopLimit(): Int

        /**
         * Clamps and stores the position, then animates the handle there.
         *
         * @param[velocityY] initial velocity along y
         */
        open fun settleAt(fullPosition: Int, velocityY: Float = 0f): Int {
            // The undo animator is built after position changes because its default visibility
            // argument compares the new position with getBottomLimit().
            position = clampPosition(fullPosition)

            buildUndoButtonVisibilityAnimator()

            // Skips the animation only when the view already sits at the clamped centre and there
            // is no fling to play out.
            if (position != (handleView.y + handleView.height / 2f).toInt() || velocityY != 0f) {
                animateThumbToPos(position, velocityY)
            }
            return position
        }

        fun animateThumbToPos(fullPosition: Int, velocityY: Float = 0f) {
            // Converts the centre into the top Y the spring animates. For example, centre 500 with
            // height 120 gives 440; centre 40 with the same height gives -20, which is reported
            // and replaced by 0.
            var newPos = fullPosition - handleView.height / 2f
            if (newPos < 0) {
                ErrorReporter.report(IllegalStateException("Animating to negative position (newPos=$fullPosition, halfHeight=${handleView.height / 2f})"))
                newPos = 0f
            }

            // The spring must be chosen before the start velocity and target are set, since
            // animateToFinalPosition starts or retargets the running animation.
            positionAnimator.setSpring(if (velocityY == 0f) fastSpring else slowSpring)
            positionAnimator.setStartVelocity(velocityY)
            positionAnimator.animateToFinalPosition(newPos)
        }

        /**
         * Returns an animator that shows or hides the "undo" button, or null if its visibility
         * does not change.
         */
        fun buildUndoButtonVisibilityAnimator(visible: Boolean = position != getBottomLimit()): ViewPropertyAnimator? {
            // undoVisible remembers the last requested state, so repeated calls return null and do
            // not restart the scale or rotation animation.
            if (undoVisible == visible) {
                return null
            }
            undoVisible = visible

            val interpolator = if (visible) ActivityLaunchUtil.enterInterpolator() else ActivityLaunchUtil.exitInterpolator()
            val scale = if (visible) 1f else 0f
            // The touch target changes at once, so a hidden undo button stops receiving clicks
            // before its shrink animation ends.
            undoTouchTarget.visibility = if (visible) View.VISIBLE else View.GONE

            return undoButton.animate().apply {
                scaleX(scale)
                scaleY(scale)
                startDelay = 0
                duration = 200
                this.interpolator = interpolator
                // Hiding rotates the button a full turn backwards while it shrinks, and showing
                // rotates it back to 0.
                rotation(if (visible) 0F else -360F)
            }
        }

        fun getPosition() = position

        /**
         * Returns an animator that shows or hides the move button, or null if its visibility
         * does not change.
         */
        fun buildMoveButtonVisibilityAnimator(visible: Boolean): ViewPropertyAnimator? {
            // Same state guard as the undo button: null when moveVisible already matches.
            if (moveVisible == visible) {
                return null
            }
            moveVisible = visible

            val interpolator = if (visible) ActivityLaunchUtil.enterInterpolator() else ActivityLaunchUtil.exitInterpolator()
            val scale = if (visible) 1f else 0f

            return moveButton.animate().apply {
                scaleX(scale)
                scaleY(scale)
                startDelay = 0
                duration = 200
                this.interpolator = interpolator
            }
        }

        open fun onDestroy() {
            lineView.animate().apply {
                scaleX(0f)
                duration = 200
                interpolator = ActivityLaunchUtil.exitInterpolator()
            }

            // Durations and delays are adjusted on the returned animators before the next frame
            // starts them; null means that button was already hidden.
            buildUndoButtonVisibilityAnimator(false)?.apply {
                duration = 100
            }

            buildMoveButtonVisibilityAnimator(false)?.apply {
                duration = 100
                startDelay = 140
                interpolator = ActivityLaunchUtil.exitInterpolator()
            }

            // The 250 ms delay outlasts the longest exit animation here, 140 ms delay plus 100 ms
            // on the move button, before the dialog's root view is removed from the activity. Each
            // handle posts this removal, and failures are only logged.
            activity.rootView.postDelayed({ try { activity.rootView.removeView(rootView) } catch (e: Exception) { ErrorReporter.log(e) } }, 250)
        }

        protected fun getPositionAnimator(): SpringAnimation {
            return positionAnimator
        }

        override fun onClick(view: View) {
            // Compares the view's live centre, not position, so a tap during a running animation
            // can still send the handle back to its bottom limit.
            if ((handleView.y + handleView.height / 2f).toInt() != getBottomLimit()) {
                settleAt(getBottomLimit())
            }
        }

        fun getView() = handleView
        /**
         * Called on first layout; places the handle at its top limit and reveals it.
         */
        override fun onGlobalLayout() {
            // Runs once, when the dialog's layout listener fires; handleView.height is only known
            // after layout, and the view is centred on the top limit.
            position = getTopLimit()
            handleView.y = position - handleView.height / 2f

            // The pivot sits two thirds of the way across the line, so the scale-in grows outward
            // from that point.
            lineView.pivotX = lineView.x + lineView.width * 2f / 3
            lineView.animate().apply {
                scaleX(1f)
                duration = 400
                interpolator = ActivityLaunchUtil.enterInterpolator()
            }

            buildMoveButtonVisibilityAnimator(true)
            // A handle that starts away from its bottom limit shows the undo button 100 ms after
            // the move button begins to appear.
            buildUndoButtonVisibilityAnimator()?.setStartDelay(100)
        }

        fun stopAnimation() {
            positionAnimator.cancel()
        }

        fun setPosition(position: Int) {
            this.position = position
        }

        /**
         * The undo touch target, not the handle view, gets the click listener; dragging the handle
         * view itself is left to the dialog's onTouch.
         */
        init {
            undoTouchTarget.setOnClickListener(this)
            handleView.setOnTouchListener(this@ResizeDialog)
        }
    }

    /**
     * Padding handle. While a widget handle exists, the largest position this handle can reach
     * is reduced by the widget handle's size offset.
     */
    inner class PaddingHandle : ResizeHandle(rootView.findViewById(R.id.resize_handle_padding)) {
        /**
         * With a widget, the undo target puts the padding where the widget's full height still
         * fits above reachableBottom; otherwise it is the default padding position.
         */
        private val bottomLimit: Int  = if (homeScreen.hasWidget()) {
            val widgetHost = appCore.widgetHost.state.currentItem as WidgetHost?
            val widgetHeight = widgetHost?.widgetHeight() ?: 0
            dimensions.snapPosition(dimensions.reachableBottom() - widgetHeight)
        } else {
            dimensions.defaultPaddingPosition()
        }

        /**
         * Snapped copy of the stored padding position when the dialog opened; onDestroy compares
         * against it to decide whether to save.
         */
        private val topLimit: Int = dimensions.snapPosition(dimensions.paddingPosition())

        override fun getBottomLimit(): Int = bottomLimit
        override fun getTopLimit(): Int = topLimit
        override fun clampPosition(fullPosition: Int): Int {
            // The upper bound leaves room for the widget handle, which stays sizeOffset below. For
            // example, maxTop 1810 and sizeOffset 400 cap the padding centre at 1410. The bound
            // never drops below minPosition.
            return MathUtils.clamp(
                dimensions.snapPosition(fullPosition),
                if (homeScreen.hasWidget()) 0 else dimensions.minPosition(),
                Math.max(maxTop - (widgetHandle?.getSizeOffset() ?: 0), dimensions.minPosition()))
        }

        override fun onDestroy() {
            super.onDestroy()

            // Persists only when the handle ended somewhere other than where it started.
            if (getTopLimit() != getPosition()) {
                homeScreen.notifyChanged()
                dimensions.savePadding()
            }
        }

        /**
         * Sets the new resting position of the resize handle and stores the new padding
         * position.
         */
        override fun settleAt(fullPosition: Int, velocityY: Float): Int {
            val newPos = super.settleAt(fullPosition, velocityY)
            // Drags the widget handle along first, so it stays sizeOffset below the new padding
            // position.
            widgetHandle?.shiftBy(newPos)

            dimensions.setPaddingPosition(newPos)

            // The home screen is refreshed live only while it is the current screen.
            if (appCore.screens.currentState == ScreenConfig.HOME) {
                homeScreen.notifyChanged()
                if (homeScreen.hasWidget()) {
                    homeScreen.refreshWidget()
                }
            }
            return newPos
        }
    }

    /**
     * Handle that resizes the selected widget.
     *
     * [sizeOffset] is the distance between this handle and the padding handle; it is kept
     * constant when the padding handle moves.
     */
    inner class WidgetHandle(private val widget: WidgetHost) : ResizeHandle(rootView.findViewById(R.id.resize_handle_widget)) {
        /**
         * handleGap separates the two handles, so sizeOffset equals the widget height plus this
         * gap.
         */
        private val handleGap = dimensions.handleGap()
        private val widgetHeight = dimensions.scaleHeight(widget.widgetHeight())
        private val initialHeight = widget.currentHeight()

        /**
         * Changes only in settleAt; shiftBy and alignToY reuse it so padding moves keep the
         * widget's height.
         */
        private var sizeOffset = widget.currentHeight() + handleGap

        private val dragSpring = SpringForce(0f).apply {
            setDampingRatio(1f)
            setStiffness(1800f)
        }

        private val topLimit: Int

        init {
            topLimit = paddingHandle.getTopLimit() + sizeOffset
        }

        /**
         * Bottom limit is the padding handle's position + resize handle's gap + widget height
         */
        override fun getBottomLimit(): Int {
            // For example, padding at 600, gap 24 and scaled widget height 300 give an undo target
            // of 924, which restores the widget's scaled default height.
            return paddingHandle.getPosition() + handleGap + widgetHeight
        }

        override fun getTopLimit(): Int = topLimit

        /**
         * Moves this handle along with the padding handle, keeping [sizeOffset].
         */
        fun shiftBy(offset: Int) {
            // The argument is the padding handle's settled position, so the result is an absolute
            // centre sizeOffset below it.
            setPosition(sizeOffset + offset)
            val view = getView()
            if (getPosition() != (view.y + view.height / 2f).toInt()) {
                animateThumbToPos(offset + sizeOffset)
            }
        }

        fun alignToY(touchY: Float) {
            // Targets a top Y that puts this handle's centre sizeOffset below the dragged padding
            // centre. It uses whichever spring is current, which settleSpring makes stiff during a
            // padding drag.
            getPositionAnimator().animateToFinalPosition(touchY + sizeOffset - getView().height / 2f)
        }

        override fun clampPosition(fullPosition: Int): Int {
            val paddingView = paddingHandle.getView()
            val paddingCenter = paddingView.y + paddingView.height / 2f
            // Removes the gap, lets the widget snap the requested height, then adds the gap back.
            // For example, padding centre 600, request 1000 and gap 24 ask for 376; if snapHeight
            // returns 360, the result is 984.
            val x = paddingCenter + widget.snapHeight((fullPosition - paddingCenter).toInt() - handleGap)
            val y = x + handleGap
            return MathUtils.clamp(y.toInt(), 0, maxTop)
        }

        override fun onDestroy() {
            super.onDestroy()
            // Saves on Dispatchers.IO, and only when the height differs from the value read at
            // construction.
            if (initialHeight != widget.currentHeight()) {
                appCore.launch(Dispatchers.IO) { widget.saveHeight() }
            }
        }

        /**
         * Resizes the widget to the distance between this handle and the padding handle.
         */
        override fun settleAt(fullPosition: Int, velocityY: Float): Int {
            val newPos = super.settleAt(fullPosition, velocityY)

            val paddingView = paddingHandle.getView()
            // Reads the padding view's live centre, so the new offset matches what is on screen
            // even if the padding spring has not finished.
            sizeOffset = newPos - (paddingView.y + paddingView.height / 2f).toInt()
            widget.setHeight(sizeOffset - handleGap)
            homeScreen.refreshWidget()
            return newPos
        }

        fun getSizeOffset() = sizeOffset

        fun settleSpring() {
            // Called when a padding drag starts; the stiff spring (1800) lets this handle follow
            // the padding handle closely through alignToY.
            getPositionAnimator().setSpring(dragSpring)
        }
    }

    /**
     * Both handles start their exit animations and post the view removal; the velocity tracker is
     * released last and must not be used afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        paddingHandle.onDestroy()
        widgetHandle?.onDestroy()
        velocityTracker.recycle()
    }

    override fun onGlobalLayout() {
        // Removed first so handle placement runs only once, not on every later layout pass.
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        paddingHandle.onGlobalLayout()
        widgetHandle?.onGlobalLayout()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Every event is recorded before dispatch, so the release velocity includes the whole
        // gesture.
        velocityTracker.addMovement(event)
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Stops the widget spring on any grab. A padding grab also freezes the padding
                // spring, hides the widget handle's buttons and switches it to the drag spring.
                touchStartY = event.rawY - view.y
                widgetHandle?.stopAnimation()
                if (view.id == R.id.resize_handle_padding) {
                    paddingHandle.stopAnimation()
                    widgetHandle?.apply {
                        buildMoveButtonVisibilityAnimator(false)
                        buildUndoButtonVisibilityAnimator(false)
                        settleSpring()
                    }
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Units of 1000 give pixels per second, capped at the system maximum fling
                // velocity; the sign follows screen Y, so downward is positive.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity)
                handleFor(view).settleAt((view.y + view.height / 2f).toInt(), velocityTracker.yVelocity)

                // Both handles are refreshed because dragging the padding handle hid the widget
                // handle's buttons.
                paddingHandle.buildUndoButtonVisibilityAnimator()
                widgetHandle?.buildUndoButtonVisibilityAnimator()

                paddingHandle.buildMoveButtonVisibilityAnimator(true)
                widgetHandle?.buildMoveButtonVisibilityAnimator(true)

                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // The view keeps its original grab offset. For example, touchStartY 40 and rawY
                // 1000 place the top at 960, clamped between 0 and maxTopFloat minus handleHeight.
                dragOffset = event.rawY - touchStartY
                var newY = dragOffset
                when {
                    newY <= 0f -> {
                        newY = 0f
                    }
                    newY + handleHeight > maxTopFloat -> {
                        newY = maxTopFloat - handleHeight
                    }
                }
                view.y = newY

                // Only a padding drag moves the widget handle along; a widget handle drag leaves
                // the padding handle in place.
                if (view.id == R.id.resize_handle_padding) {
                    widgetHandle?.alignToY(view.y + view.height / 2f)
                }
                return true
            }
            else -> false
        }
    }

    /**
     * Only ResizeHandle's init installs this touch listener, and a widget handle view gets it only
     * when a WidgetHandle was built. So the non-null assertion holds for touches this listener
     * receives, and any other id throws.
     */
    private fun handleFor(view: View): ResizeHandle {
        return when(view.id) {
            R.id.resize_handle_padding -> paddingHandle
            R.id.resize_handle_widget -> widgetHandle!!
            else -> throw SwitchCaseException(view.id)
        }
    }

    /**
     * Intentionally empty: handles are revealed by onGlobalLayout once the layout is measured, not
     * when the dialog is shown.
     */
    override fun onShow() {

    }

    override fun getLayoutResId(): Int = layoutId
}
