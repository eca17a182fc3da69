/*
 * Holds a mutated drawable, applies a tint only when the color changes, and can adopt a context's
 * layout direction.
 */
package app.weather

import android.content.Context
import androidx.core.content.ContextCompat
import android.graphics.drawable.Drawable

class TintedDrawable(drawable: Drawable) {

    /**
     * mutate() keeps tinting from changing drawables that share its constant state.
     */
    val drawable: Drawable = drawable.mutate()
    var tintColor: Int = 0
        set(value) {
            // Setting 0 first does nothing, since the field starts at 0.
            if (field != value) {
                field = value
                ThemeUtils.tintDrawable(this.drawable, value)
            }
        }

    /** Lays the drawable out in [context]'s direction (mirrored icons in a right-to-left layout). */
    fun attach(context: Context) {
        drawable.layoutDirection = context.resources.configuration.layoutDirection
    }

    /**
     * `!!` throws if getDrawable returns null.
     */
    constructor(context: Context, drawableRes: Int) : this(
        ContextCompat.getDrawable(context, drawableRes)!!
    )
}
