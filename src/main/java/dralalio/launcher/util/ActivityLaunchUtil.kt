package dralalio.launcher.util

import android.app.ActivityOptions
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.AnticipateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator
import android.view.animation.PathInterpolator
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatPropertyCompat
import dralalio.launcher.R

/**
 * How the launcher starts activities (the options of the transition) and the view animations it uses.
 */
object ActivityLaunchUtil {
    /**
     * A static field for Java callers; this one instance is shared by every dim animation.
     */
    @JvmField
    val DECELERATE_INTERPOLATOR: Interpolator = DecelerateInterpolator()

    /**
     * Lets springs of the dynamic animation library animate a view's elevation.
     */
    private val ELEVATION = object : FloatPropertyCompat<View>("elevation") {
        override fun getValue(view: View): Float = view.elevation

        override fun setValue(view: View, value: Float) {
            view.elevation = value
        }
    }

    /** Options that open the activity out of [view]'s bounds; null without a view. */
    fun getLaunchOptions(view: View?): Bundle? {
        // A clip reveal needs a measured size, so an unmeasured view gives null, as no view does.
        if (view == null || view.width == 0 || view.height == 0) return null
        // The new activity grows out of the view's whole bounds.
        return ActivityOptions.makeClipRevealAnimation(view, 0, 0, view.width, view.height).toBundle()
    }

    /** Options for a start without a source view: the activity slides in from the bottom. */
    fun getDefaultLaunchOptions(context: Context): Bundle =
        ActivityOptions.makeCustomAnimation(context, R.anim.slide_in_bottom, R.anim.slide_out_top).toBundle()

    /** Linear out, slow in: for what appears. */
    fun enterInterpolator(): Interpolator = PathInterpolator(0f, 0f, 0.2f, 1f)

    /** Fast out, linear in: for what leaves. */
    fun exitInterpolator(): Interpolator = PathInterpolator(0.4f, 0f, 1f, 1f)

    /** Fast out, slow in: for what moves. */
    fun createInterpolator(): Interpolator = PathInterpolator(0.4f, 0f, 0.2f, 1f)

    fun overshootInterpolator(): Interpolator = OvershootInterpolator()

    fun anticipateInterpolator(): Interpolator = AnticipateInterpolator()

    /** An animator of [view] that runs [duration] ms. */
    fun animatorFor(view: View, duration: Long): ViewPropertyAnimator =
        view.animate().setDuration(duration).setInterpolator(createInterpolator())

    /**
     * Leaves alpha at 0; the view keeps its visibility and layout.
     */
    fun fadeOut(view: View): ViewPropertyAnimator =
        view.animate().alpha(0f).setDuration(200).setInterpolator(exitInterpolator())

    /** Fades [view] in while it rises a little. */
    fun slideIn(view: View): ViewPropertyAnimator {
        // Starts a quarter of the view's height below its place: 200 px tall gives 50 px.
        view.translationY = view.height / 4f
        return view.animate().alpha(1f).translationY(0f).setDuration(300).setInterpolator(enterInterpolator())
    }

    /** Fades [view] in while it grows back to its size, in [amount] ms. */
    fun pulse(view: View, amount: Long): ViewPropertyAnimator {
        // Starts at 90% size; the overshoot passes full size before settling.
        view.scaleX = 0.9f
        view.scaleY = 0.9f
        return view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(amount).setInterpolator(overshootInterpolator())
    }

    /** Brings a screen's content in from slightly below. */
    fun animateIn(view: View): ViewPropertyAnimator {
        // Starts an eighth of the height lower: 800 px tall gives 100 px.
        view.translationY = view.height / 8f
        return view.animate().alpha(1f).translationY(0f).setDuration(300).setInterpolator(enterInterpolator())
    }

    /** Takes a screen's content away downwards. */
    fun animateOut(view: View): ViewPropertyAnimator =
        view.animate().alpha(0f).translationY(view.height / 8f).setDuration(200).setInterpolator(exitInterpolator())

    /** The spring property of a view's elevation. */
    fun elevation(): FloatPropertyCompat<View> = ELEVATION

    /** The animator of a dialog's dim view. */
    fun getDimAnimator(dimView: View): ViewPropertyAnimator =
        dimView.animate().setDuration(250).setInterpolator(DECELERATE_INTERPOLATOR)

    /**
     * Fades the dim view in with the shared dim timing.
     */
    fun showDim(dimView: View): ViewPropertyAnimator = getDimAnimator(dimView).alpha(1f)

    /** Calls [callback] once all [animations] have ended; its argument tells whether one was canceled. */
    fun onAllAnimationsEnd(callback: (Boolean) -> Unit, vararg animations: DynamicAnimation<*>) {
        // The callback runs once, when the last animation ends. With no animations it never runs.
        var remaining = animations.size
        var canceled = false
        for (animation in animations) {
            animation.addEndListener(object : DynamicAnimation.OnAnimationEndListener {
                override fun onAnimationEnd(
                    ended: DynamicAnimation<out DynamicAnimation<*>>?,
                    wasCanceled: Boolean,
                    value: Float,
                    velocity: Float
                ) {
                    // Each listener removes itself, so a reused animation does not call this
                    // callback again.
                    animation.removeEndListener(this)
                    // The argument is true if any one of the animations was canceled.
                    canceled = canceled || wasCanceled
                    remaining--
                    if (remaining == 0) callback(canceled)
                }
            })
        }
    }
}
