package dralalio.launcher.scrollbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.graphics.Color
import app.weather.withStyledAttributes

/**
 * The bubble beside the finger while the scrollbar is dragged: the letter, or the icon, of the section under it.
 */
class ScrollbarHandle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var section: ScrollbarSection? = null

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // The colours come from the theme, falling back to dark gray and white when the attribute
        // is missing.
        color = withStyledAttributes(context, intArrayOf(android.R.attr.colorAccent)) { getColor(0, Color.DKGRAY) }
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = withStyledAttributes(context, intArrayOf(android.R.attr.textColorPrimaryInverse)) { getColor(0, Color.WHITE) }
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT_BOLD
    }

    init {
        // The handle stays hidden until a section is set.
        visibility = INVISIBLE
    }

    fun setSize(width: Int, height: Int) {
        // Without layout params, as before it is added to a parent, the size is ignored.
        val params = layoutParams ?: return
        // Params are only reassigned on a change, since assigning them requests a new layout.
        if (params.width != width || params.height != height) {
            params.width = width
            params.height = height
            layoutParams = params
        }
    }

    /** Shows [section] in the bubble; null hides it. */
    fun setCurrentSection(section: ScrollbarSection?) {
        // The same section again causes no visibility change or redraw.
        if (this.section == section) return
        this.section = section
        visibility = if (section == null) INVISIBLE else VISIBLE
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val section = section ?: return
        // The circle fits the smaller side; for example, 80×60 gives radius 30 centred at (40,
        // 30).
        val radius = minOf(width, height) / 2f
        canvas.drawCircle(width / 2f, height / 2f, radius, circlePaint)
        when (section) {
            is CharKey -> {
                textPaint.textSize = radius
                // Shifting the baseline by half of ascent+descent centres the glyphs vertically.
                // The text size equals the radius.
                canvas.drawText(section.string, width / 2f, height / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint)
            }
            is DrawableSection -> {
                // Without an icon, only the circle is drawn.
                val icon = section.getIconForResource(textPaint.color) ?: return
                // The icon is a square with sides equal to the radius, half the circle's width,
                // and it is centred.
                val size = radius.toInt()
                val left = (width - size) / 2
                val top = (height - size) / 2
                icon.setBounds(left, top, left + size, top + size)
                icon.draw(canvas)
            }
        }
    }
}
