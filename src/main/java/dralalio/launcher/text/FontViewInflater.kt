package dralalio.launcher.text

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.theme.MaterialComponentsViewInflater
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication

/**
 * Inflates the text views of the launcher's screens in the font the user chose ([FontManager.resolveTypeface]):
 * the themes name it as their view inflater.
 */
class FontViewInflater : MaterialComponentsViewInflater() {

    override fun createTextView(context: Context, attrs: AttributeSet?): AppCompatTextView =
        super.createTextView(context, attrs).apply {
            // Reads isFontExtravagant from this view's own XML attributes.
            val array = context.obtainStyledAttributes(attrs, intArrayOf(R.attr.isFontExtravagant))
            typeface = LauncherApplication.from(context).fonts.resolveTypeface(typeface, array)
            // The TypedArray is recycled once the typeface is resolved.
            array.recycle()
        }
}
