package app.weather

import android.graphics.drawable.Drawable
import common.ShapedIconDrawable

/** The two layers of an adaptive icon, drawn in the launcher's icon shape instead of the system's mask. */
class AdaptiveIconWrapper(background: Drawable?, foreground: Drawable?) :
    ShapedIconDrawable(background, foreground, 0.25f)
