package dralalio.launcher.util

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.EditText
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.ColorUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Drawables and the layout direction of the home screen's resources (set by HomeActivity).
 */
object DrawableUtils {
    /**
     * Null until setResources is called; until then isLayoutRtl is false.
     */
    private var resources: Resources? = null

    fun setResources(resources: Resources) {
        this.resources = resources
    }

    /**
     * Throws IllegalArgumentException, with the resource id in the message, when no drawable is
     * found.
     */
    fun getDrawable(context: Context, drawableRes: Int): Drawable =
        requireNotNull(AppCompatResources.getDrawable(context, drawableRes)) { "no drawable $drawableRes" }

    fun setBackgroundTint(color: Int, button: FloatingActionButton) {
        button.backgroundTintList = ColorStateList.valueOf(color)
    }

    /** Gives [view] (a widget preview's placeholder) the height [height] in pixels. */
    fun setHeight(view: View, height: Int) {
        // A view without layout params, not yet added to a parent, is left as it is.
        val params = view.layoutParams ?: return
        // Setting the layout params requests a layout, so it is skipped when the height is already
        // right.
        if (params.height != height) {
            params.height = height
            view.layoutParams = params
        }
    }

    /**
     * The drawable tint mutates a new instance when the drawable has constant state, so drawables
     * that share that state keep their colour; otherwise the given drawable itself is tinted.
     */
    object Tinter {
        /** A copy of [drawable] tinted with [color]. */
        fun tint(drawable: Drawable, color: Int): Drawable =
            (drawable.constantState?.newDrawable() ?: drawable).mutate().apply { setTint(color) }

        /** Tints a text field (its line, selection and cursor) with [color]. */
        fun tint(color: Int, field: EditText) {
            field.backgroundTintList = ColorStateList.valueOf(color)
            // 0x66 is an alpha of 102 of 255, about 40%, for the selection.
            field.highlightColor = ColorUtils.setAlphaComponent(color, 0x66)
            // The text cursor drawable can be read only from API 29.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                field.textCursorDrawable?.setTint(color)
            }
        }

        fun isLayoutRtl(): Boolean =
            resources?.configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL

        /** The wallpaper picker centres on the last page in a right-to-left layout. */
        fun shouldOffsetWallpaper(): Boolean = isLayoutRtl()
    }
}
