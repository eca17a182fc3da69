package app.weather

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import common.getDrawableCompat

/** The weather at a glance until [validUntil]: the temperature text and the condition's icon. */
class CurrentPeriod(val validUntil: Long, val label: String, @DrawableRes val iconRes: Int) {
    /**
     * The icon is resolved against [context], so its theme applies.
     */
    fun getIconDrawable(context: Context): Drawable = context.getDrawableCompat(iconRes)
}
