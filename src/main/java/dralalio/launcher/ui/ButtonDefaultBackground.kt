package dralalio.launcher.ui

import android.animation.AnimatorInflater
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.Gravity
import app.weather.getDimensionPixelOffset2
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel

open class ButtonDefaultBackground @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MaterialButton(context, attrs, defStyleAttr) {

    init {
        val radius = resources.getDimension(R.dimen.corner_radius_very_large)
        val shapeAppearance = ShapeAppearanceModel.Builder().apply {
            setAllCorners(CornerFamily.ROUNDED, radius)
        }
        val paddingHorizontal =
            getDimensionPixelOffset2(context, R.dimen.material32)
        val paddingVertical = getDimensionPixelOffset2(context, R.dimen.material8)
        setLineSpacing(0f, 1.25f)
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
        minHeight = getDimensionPixelOffset2(context, R.dimen.material72)
        gravity = Gravity.CENTER
        strokeWidth = context.resources.getDimensionPixelSize(R.dimen.stroke_width_button)
        shapeAppearanceModel = shapeAppearance.build()
        val typedArrayButton =
            context.obtainStyledAttributes(attrs, intArrayOf(R.attr.isFontExtravagant))
        typeface =
            LauncherApplication.from(context).fonts.loadJosefinSans()
        stateListAnimator = AnimatorInflater.loadStateListAnimator(
            context,
            R.animator.selection_scale_down
        )
        typedArrayButton.recycle()
    }

    companion object {
        fun withSubtitle(title: CharSequence, subtitle: CharSequence?): CharSequence {
            return if (subtitle != null && subtitle.isNotEmpty()) {
                val relativeSpanSubtitle = RelativeSizeSpan(0.857142857f)
                SpannableStringBuilder().apply {
                    append(title)
                    append('\n')
                    append(subtitle, relativeSpanSubtitle, 0)
                }
            } else title
        }
    }
}
