package app.weather

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.annotation.ColorInt

/** A divider line of [color] across the middle of the view, [ratio] of its width left clear at each end. */
abstract class DividerViewBase(context: Context, @ColorInt color: Int) : View(context) {
    abstract val ratio: Float

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        strokeCap = Paint.Cap.ROUND
        strokeWidth = resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        val inset = width * ratio
        val y = height / 2f
        canvas.drawLine(inset, y, width - inset, y, paint)
    }
}
