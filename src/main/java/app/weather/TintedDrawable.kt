package app.weather

import android.content.Context
import androidx.core.content.ContextCompat
import android.graphics.drawable.Drawable

class TintedDrawable(drawable: Drawable) {

    val drawable: Drawable = drawable.mutate()
    var tintColor: Int = 0
        set(value) {
            if (field != value) {
                field = value
                ThemeUtils.tintDrawable(this.drawable, value)
            }
        }

    constructor(context: Context, drawableRes: Int) : this(
        ContextCompat.getDrawable(context, drawableRes)!!
    )
}
