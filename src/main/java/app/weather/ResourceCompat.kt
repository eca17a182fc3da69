package app.weather

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources

/**
 * A missing drawable throws IllegalArgumentException instead of returning null.
 */
object ResourceCompat {
    /** The drawable [drawableRes], vector drawables included on every version. */
    fun loadDrawable(context: Context, drawableRes: Int): Drawable =
        requireNotNull(AppCompatResources.getDrawable(context, drawableRes)) { "no drawable $drawableRes" }
}
