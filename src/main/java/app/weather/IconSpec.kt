package app.weather

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import common.ShapedIconDrawable
import dralalio.launcher.R

/**
 * An icon made from [drawable] (tinted [foregroundColor] if given) at [scale] of the icon's size, on a background of
 * [iconBgColor], in the launcher's icon shape.
 */
class IconSpec(
    context: Context,
    drawable: Drawable,
    foregroundColor: Int? = null,
    iconBgColor: Int = ContextCompat.getColor(context, R.color.niagara_mid_blue),
    scale: Float = 0.5f,
) : ShapedIconDrawable(
    ColorDrawable(iconBgColor),
    drawable.mutate().apply { if (foregroundColor != null) setTint(foregroundColor) },
    -(1f - scale) / 2,
)
