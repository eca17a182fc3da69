package dralalio.launcher.ui

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.view.Gravity
import kotlin.math.pow

/** Scrims that fade a colour out from one edge along an eased (cubic) curve. */
object ScrimDrawables {
    /** A scrim of [baseColor], opaque at the [gravity] edge, drawn with [numStops] colour stops. */
    fun create(baseColor: Int, numStops: Int, gravity: Int): Drawable {
        // At least two stops are used, because a linear gradient needs two colours.
        val stops = numStops.coerceAtLeast(2)
        // Opacity falls along a cubic curve. With 4 stops it is 1, 0.296, 0.037 and 0, times the
        // base colour's own alpha.
        val colors = IntArray(stops) { i ->
            val opacity = (1f - i / (stops - 1f)).pow(3)
            Color.argb((Color.alpha(baseColor) * opacity).toInt(), Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor))
        }
        val drawable = PaintDrawable()
        drawable.shape = RectShape()
        drawable.shaderFactory = object : ShapeDrawable.ShaderFactory() {
            // The shader is rebuilt on each resize, since its ends lie at the drawable's edges.
            override fun resize(width: Int, height: Int): Shader {
                val horizontal = gravity and Gravity.HORIZONTAL_GRAVITY_MASK
                val vertical = gravity and Gravity.VERTICAL_GRAVITY_MASK
                // The gradient runs from the gravity edge to the opposite one. BOTTOM gives y from
                // height to 0; no vertical gravity keeps y at 0 on both ends.
                val x0 = if (horizontal == Gravity.RIGHT) width.toFloat() else 0f
                val x1 = if (horizontal == Gravity.LEFT) width.toFloat() else 0f
                val y0 = if (vertical == Gravity.BOTTOM) height.toFloat() else 0f
                val y1 = if (vertical == Gravity.TOP) height.toFloat() else 0f
                return LinearGradient(x0, y0, x1, y1, colors, null, Shader.TileMode.CLAMP)
            }
        }
        return drawable
    }
}
