package dralalio.launcher.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.graphics.Color
import app.weather.withStyledAttributes

/** A window that shrinks into [target] and fades: the app the user left closing into the home screen. */
class CloseAppAnimationView(context: Context, private val target: Rect) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Fills with the theme's background colour, or black when the theme does not set one.
        color = withStyledAttributes(context, intArrayOf(android.R.attr.colorBackground)) { getColor(0, Color.BLACK) }
    }
    private val rect = RectF()
    private var progress = 0f
    private val animator = ValueAnimator.ofFloat(0f, 1f).setDuration(300L).apply {
        addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
        addListener(object : AnimatorListenerAdapter() {
            // At its end the view removes itself from its parent.
            override fun onAnimationEnd(animation: Animator) = setAnimating(false)
        })
    }

    fun setAnimating(animating: Boolean) {
        if (animating) {
            animator.start()
        } else {
            // The listeners are dropped before cancel, so the end callback that cancel fires does
            // not call this method again.
            animator.removeAllListeners()
            animator.cancel()
            (parent as? ViewGroup)?.removeView(this)
        }
    }

    override fun onDraw(canvas: Canvas) {
        val p = progress
        // Moves in a straight line from the whole view at p = 0 to the target at p = 1. With width
        // 1000, target.right 600 and p 0.5, the right edge is 1000 + (600 − 1000) × 0.5 = 800.
        rect.set(
            target.left * p,
            target.top * p,
            width + (target.right - width) * p,
            height + (target.bottom - height) * p,
        )
        // Fully opaque at the start and clear at the end: at p 0.5 the alpha is 127.
        paint.alpha = ((1f - p) * 255).toInt()
        // The corners round from 0 up to a fifth of the shorter side as the window shrinks.
        val radius = rect.width().coerceAtMost(rect.height()) * 0.2f * p
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    companion object {
        fun show(activity: HomeActivity, info: CloseAppInfo) {
            val view = CloseAppAnimationView(activity, info.bounds)
            // Covers the whole root layout, since the rectangle starts at the view's full size.
            activity.rootLayout.addView(
                view,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            view.setAnimating(true)
        }
    }
}
