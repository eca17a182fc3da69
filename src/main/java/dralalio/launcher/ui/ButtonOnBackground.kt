/*
 * A ButtonDefaultBackground variant whose background and ripple colors come from the
 * backgroundColor and onBackgroundRippleColor attributes. The parent init has already run, so
 * these colors are applied on top of its shape, padding and font.
 */
package dralalio.launcher.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import app.weather.withStyledAttributes
import dralalio.launcher.R

class ButtonOnBackground @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ButtonDefaultBackground(context, attrs, defStyleAttr) {

    init {
        withStyledAttributes(
            context, attrs = intArrayOf(
                R.attr.backgroundColor,
                R.attr.onBackgroundRippleColor
            )
        ) {
            // Index 0 is backgroundColor; unset attributes fall back to 0, which is transparent.
            setBackgroundColor(getColor(0, 0))
            // Index 1 is onBackgroundRippleColor, wrapped as a single-color state list.
            rippleColor = ColorStateList.valueOf(getColor(1, 0))
        }
    }
}
