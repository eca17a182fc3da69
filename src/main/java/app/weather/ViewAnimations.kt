/*
 * Helpers that wrap Android views, bottom sheets, editor actions, window insets, Lottie and spring
 * animations, plus suspend functions that wait for layout or for an animation to finish. The
 * one-shot helpers add a listener that removes itself when it fires, and the cancellable suspend
 * versions also remove it when the coroutine is cancelled. Spring animations are cached in view
 * tags, keyed by one resource id per property, so repeated `getOrCreateAnimation` calls for one
 * view and property share one `SpringAnimation`. `setWindowInsetsListener` records padding and
 * margins once, before any insets are applied.
 */
package app.weather

import android.animation.Animator
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.widget.EditText
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import dralalio.launcher.R
import dralalio.launcher.util.ActivityLaunchUtil
import android.animation.AnimatorListenerAdapter
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Runs the callback at once if the sheet is already hidden; otherwise the callback waits for the
 * next transition to hidden, then unregisters itself so it runs only once.
 */
fun hideBottomSheet(behavior: BottomSheetBehavior<*>, callback: () -> Unit) {
    if (behavior.state == BottomSheetBehavior.STATE_HIDDEN) {
        callback()
    } else {
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    behavior.removeBottomSheetCallback(this)
                    callback()
                }
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        // The state is set only after the listener is added, so the transition to hidden is seen
        // by the listener.
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }
}


/**
 * Returning true consumes the event only for the matching action id; any other id returns false
 * and falls through to default handling.
 */
fun EditText.onEditorActionId(actionId: Int, callback: () -> Unit) {
    setOnEditorActionListener { _, i, _ ->
        if (i == actionId) {
            callback()
            true
        } else {
            false
        }
    }
}

fun ViewGroup.inflateLayout(
    layoutRes: Int,
    attachToRoot: Boolean = false,
): View = LayoutInflater.from(context)
    .inflate(layoutRes, this, attachToRoot)

/**
 * Keeps the existing children and changes only the tail: with 5 children and count 3, diff is -2
 * and removeViews(3, 2) drops the last two; with count 7, factory is called twice.
 */
fun ViewGroup.setChildViewCount(count: Int, factory: () -> View) {
    val diff: Int = count - childCount
    when {
        diff == 0 -> {
            // Do nothing
        }
        diff > 0 -> {
            for (i in 0 until diff) {
                addView(factory())
            }
        }
        else /* diff < 0 */ -> {
            removeViews(count, -diff)
        }
    }
}

/**
 * Only animates alpha up to 1 over 300 ms, so the caller must lower alpha first for a visible
 * fade.
 */
fun View.fadeIn(): ViewPropertyAnimator = this.animate()
    .alpha(1f)
    .setDuration(300)
    .setInterpolator(ActivityLaunchUtil.DECELERATE_INTERPOLATOR)

fun View.setWindowInsetsListener(listener: (view: View, insets: WindowInsets, initialPadding: Rect, initialMargin: Rect) -> Unit) {
    val initialPadding = Rect(paddingLeft, paddingTop, paddingRight, paddingBottom)
    // Margins default to zero when layoutParams is null or is not MarginLayoutParams.
    val initialMargin = layoutParams?.let { it as? ViewGroup.MarginLayoutParams }
        ?.let { params -> Rect(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin) }
        ?: Rect(0, 0, 0, 0)
    // The insets are returned unchanged, so dispatch to children still goes ahead.
    setOnApplyWindowInsetsListener { view, insets ->
        listener(view, insets, initialPadding, initialMargin)
        insets
    }
    // Asks for a fresh inset pass so the listener also runs for a view whose insets were already
    // dispatched.
    requestInsetsWhenAttached()
}

/**
 * Both end overloads lead to the same callback, so it runs whichever one the framework calls; the
 * callback is handed the listener itself so it can unregister it.
 */
fun LottieAnimationView.addAnimationEndListener(callback: (Animator.AnimatorListener) -> Unit): Animator.AnimatorListener =
    object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animator: Animator, isReverse: Boolean) {
            callback(this)
        }
        override fun onAnimationEnd(animator: Animator) = onAnimationEnd(animator, false)
    }.also(this::addAnimatorListener)

/**
 * A detached view gets its inset request deferred until attach, and the attach listener removes
 * itself so the request is made only once.
 */
fun View.requestInsetsWhenAttached() {
    if (isAttachedToWindow) {
        requestApplyInsets()
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                v.requestApplyInsets()
            }

            override fun onViewDetachedFromWindow(v: View) {}

        })
    }
}

/**
 * Uses absolute screen coordinates and the last measured size: a view at (10, 20) that is 100x50
 * gives Rect(10, 20, 110, 70); before layout, width and height are 0.
 */
val View.screenRect: Rect
    get() {
        val screenLocation = IntArray(2)
        getLocationOnScreen(screenLocation)
        val x = screenLocation[0]
        val y = screenLocation[1]
        return Rect(x, y, x + width, y + height)
    }

fun SpringAnimation.configure(stiffness: Float = 200f, dampingRatio: Float = 1f, finalPosition: Float? = null): SpringAnimation =
    apply {
        // A new SpringForce replaces any existing one on each call; the final position is set only
        // when one is given.
        this@configure.spring = SpringForce()
            .apply {
                this.stiffness = stiffness
                this.dampingRatio = dampingRatio
                finalPosition?.let(this::setFinalPosition)
            }
    }

fun View.getOrCreateAnimation(
    property: DynamicAnimation.ViewProperty,
    stiffness: Float = 200f,
    dampingRatio: Float = 0.75f,
    startValue: Float? = null,
): SpringAnimation {
    val tagId = property.toResourceId()
    val animation = getTag(tagId) as? SpringAnimation
    // Stiffness, damping and start value are applied only when the animation is first created; a
    // cached animation is returned as it is, ignoring these arguments.
    return animation ?: SpringAnimation(this, property)
        .apply {
            val force = SpringForce().apply {
                this.dampingRatio = dampingRatio
                this.stiffness = stiffness
            }
            startValue?.let(this::setStartValue)
            spring = force
        }
        .also {
            // Caching under the per-property tag lets later calls for this property reuse this
            // animation.
            setTag(property.toResourceId(), it)
        }
}

// Tag id under which the cached animation for each view property is stored.
private fun DynamicAnimation.ViewProperty.toResourceId(): Int =
    when (this) {
        DynamicAnimation.TRANSLATION_X -> R.id.translation_x
        DynamicAnimation.TRANSLATION_Y -> R.id.translation_y
        DynamicAnimation.TRANSLATION_Z -> R.id.translation_z
        DynamicAnimation.SCALE_X -> R.id.scale_x
        DynamicAnimation.SCALE_Y -> R.id.scale_y
        DynamicAnimation.ROTATION -> R.id.rotation
        DynamicAnimation.ROTATION_X -> R.id.rotation_x
        DynamicAnimation.ROTATION_Y -> R.id.rotation_y
        DynamicAnimation.X -> R.id.x
        DynamicAnimation.Y -> R.id.y
        DynamicAnimation.Z -> R.id.z
        DynamicAnimation.ALPHA -> R.id.alpha
        DynamicAnimation.SCROLL_X -> R.id.scroll_x
        DynamicAnimation.SCROLL_Y -> R.id.scroll_y
        else -> {
            // A ViewProperty outside this list cannot be cached and throws here.
            throw IllegalAccessException("Unknown ViewProperty: $this")
        }
    }

/**
 * Returns at once if the view has already been laid out; otherwise it resumes after the next
 * global layout pass.
 */
suspend fun View.awaitLaidOut() {
    if (this.isLaidOut) return
    return suspendCancellableCoroutine { cont ->
        val listener: ViewTreeObserver.OnGlobalLayoutListener =
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself before resuming, so one layout pass resumes the
                    // coroutine once.
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    cont.resume(Unit)
                }
            }
        cont.invokeOnCancellation {
            viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
        viewTreeObserver.addOnGlobalLayoutListener(listener)
    }
}

/**
 * The `canceled` flag is ignored, so this resumes whether the spring ends normally or is
 * cancelled; the suspension itself does not react to coroutine cancellation.
 */
suspend fun SpringAnimation.awaitSpringEnd() {
    if (!isRunning) return
    suspendCoroutine { cont ->
        val listener = object : DynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(
                animation: DynamicAnimation<out DynamicAnimation<*>>?,
                canceled: Boolean,
                value: Float,
                velocity: Float
            ) {
                this@awaitSpringEnd.removeEndListener(this)
                cont.resume(Unit)
            }
        }
        this.addEndListener(listener)
    }
}

/**
 * Like awaitSpringEnd, but coroutine cancellation also removes the end listener.
 */
suspend fun SpringAnimation.awaitSpringEndOrCancel() {
    if (!isRunning) return
    suspendCancellableCoroutine { cont ->
        val listener = object : DynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(
                animation: DynamicAnimation<out DynamicAnimation<*>>?,
                canceled: Boolean,
                value: Float,
                velocity: Float
            ) {
                this@awaitSpringEndOrCancel.removeEndListener(this)
                cont.resume(Unit)
            }
        }
        this.addEndListener(listener)

        cont.invokeOnCancellation {
            this@awaitSpringEndOrCancel.removeEndListener(listener)
        }
    }
}

suspend fun LottieAnimationView.awaitAnimationEnd() {
    if (!isAnimating) return
    suspendCancellableCoroutine { cont ->
        lateinit var listener: Animator.AnimatorListener
        // The callback receives the listener created by addAnimationEndListener and unregisters it
        // before resuming.
        listener = this.addAnimationEndListener { listener ->
            removeAnimatorListener(listener)
            cont.resume(Unit)
        }
        this.addAnimatorListener(listener)

        // If the coroutine is cancelled, removing the listener stops a later animation end from
        // resuming it.
        cont.invokeOnCancellation {
            this.removeAnimatorListener(listener)
        }
    }
}

suspend fun ViewPropertyAnimator.awaitEndAction() {
    suspendCancellableCoroutine { cont ->
        // An end action is dropped when the animation is cancelled; the listener also hears the end of a cancel.
        this.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Clearing the listener keeps later animations run through this animator from
                // resuming this continuation again.
                this@awaitEndAction.setListener(null)
                cont.resume(Unit)
            }
        })
    }
}
