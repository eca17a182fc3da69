/*
 * Shifts its children vertically by an eased fraction of a clamped overscroll value. That value is
 * fed by scroll leftovers through setOverscroll, by RecyclerView flings through its edge effects,
 * and by returnToHome. Springs animate it back to zero through OverscrollProperty, which also
 * redraws the view on each step.
 */
package dralalio.launcher.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.EdgeEffect
import android.widget.FrameLayout
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.EdgeEffectFactory
import dralalio.launcher.R
import kotlin.math.absoluteValue
import kotlin.math.pow
import kotlin.math.sign
import util.atLeast
import util.atMost
import app.weather.configure
import util.getDimension

open class RubberBandLayout @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
  var overscroll = 0f
  private val maxOverscroll = getDimension(context, R.dimen.scrollbar_max_overscroll)
  /**
   * Both springs drive overscroll toward 0 through OverscrollProperty. This one is started by
   * absorbOverscroll for flings and releases, the other by returnToHome.
   */
  private val overscrollSpring = SpringAnimation(this, OverscrollProperty, 0f).apply { configure(525f, 0.75f, 0f) }
  private val returnToHomeSpring = SpringAnimation(this, OverscrollProperty, 0f).apply { configure(200f, 0.75f, 0f) }

  fun returnToHome() {
    // Starts from a negative offset, which shifts content up, and springs back to 0 from rest.
    // This value is not clamped to maxOverscroll.
    overscroll = -getDimension(context, R.dimen.material72)
    returnToHomeSpring.setStartVelocity(0f)
    returnToHomeSpring.setStartValue(overscroll)
    returnToHomeSpring.start()
    invalidate()
  }

  fun createEdgeEffectFactory(): EdgeEffectFactory = RubberBandEdgeEffectFactory()

  override fun drawChild(canvas: Canvas?, child: View?, drawingTime: Long): Boolean {
    if(overscroll != 0f && canvas != null) {
      val save = canvas.save()

      // For example, ratio 0.5 gives 0.8 × (0.625 − 0.420) ≈ 0.164, and ratio 1 gives 0.8 × (1.25
      // − 1) = 0.2. That matches the fixed value used above 1, so the curve has no jump there.
      val ratio = (overscroll / maxOverscroll).absoluteValue
      // Eased resistance curve, held at its end value beyond the maximum overscroll
      val amount = if(ratio > 1f) {
        0.19999999f
      } else {
        0.8f * (ratio * 1.25f - ratio.pow(1.25f))
      }

      // The shift is at most 0.2 × maxOverscroll, and a positive overscroll moves children down.
      canvas.translate(0f, maxOverscroll * amount * sign(overscroll))
      val drawn = super.drawChild(canvas, child, drawingTime)

      canvas.restoreToCount(save)
      return drawn
    } else {
      return super.drawChild(canvas, child, drawingTime)
    }
  }

  private inner class OverscrollEdgeEffect(context: Context, private val direction: Float): EdgeEffect(context) {
    /**
     * Only flings reach the layout, since pulls are ignored and nothing is drawn, so no glow
     * appears. The top edge keeps the velocity's sign and the bottom edge flips it.
     */
    override fun onAbsorb(velocity: Int) = absorbOverscroll(velocity * direction)
    override fun onPull(deltaDistance: Float, displacement: Float) = Unit
    override fun draw(canvas: Canvas?) = false
  }

  private inner class RubberBandEdgeEffectFactory: EdgeEffectFactory() {
    override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
      return when(direction) {
        DIRECTION_BOTTOM -> OverscrollEdgeEffect(context, -1f)
        DIRECTION_TOP -> OverscrollEdgeEffect(context, 1f)
        else -> super.createEdgeEffect(view, direction)
      }
    }
  }

  fun absorbOverscroll(velocity: Float) {
    if(velocity != 0f || overscroll != 0f) {
      overscrollSpring.setStartVelocity(velocity)
      overscrollSpring.setStartValue(overscroll)
      overscrollSpring.start()
    }
  }

  fun setOverscroll(overscroll: Int) {
    // Subtracts the scroll delta, so a delta of −30 at the top raises overscroll by 30, then
    // clamps the result to ±maxOverscroll.
    this.overscroll -= overscroll
    this.overscroll = this.overscroll
      .atLeast(-maxOverscroll)
      .atMost(maxOverscroll)
    invalidate()
  }

  companion object {
    private val OverscrollProperty = object: FloatPropertyCompat<RubberBandLayout>("value") {
      override fun getValue(`object`: RubberBandLayout): Float = `object`.overscroll
      override fun setValue(`object`: RubberBandLayout, value: Float) {
        `object`.overscroll = value
        `object`.invalidate()
      }
    }
  }
}
