/*
 * Context, Resources and Drawable extensions that read theme attributes and dimensions, switch the
 * app locale and tint drawables. The same helpers are exposed to Java through two top-level
 * functions renamed with JvmName and through the ThemeUtils object. Each ThemeUtils method
 * delegates to one of the extensions.
 */
package app.weather

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.graphics.drawable.DrawableCompat
import dralalio.launcher.util.FeatureFlags
import java.util.Locale

/**
 * Returns raw data, such as a color int, from the attribute; passing outValue lets callers reuse
 * one TypedValue.
 */
fun Context.resolveAttributeData(attrId: Int, outValue: TypedValue = TypedValue(), resolveRefs: Boolean = true): Int {
    theme.resolveAttribute(attrId, outValue, resolveRefs)
    return outValue.data
}

/**
 * With resolveRefs true, references to other attributes are followed before the resource id is
 * read.
 */
fun Context.resolveAttributeResourceId(attrId: Int, outValue: TypedValue = TypedValue(), resolveRefs: Boolean = true): Int {
    theme.resolveAttribute(attrId, outValue, resolveRefs)
    return outValue.resourceId
}

/**
 * Converts the stored unit with the display metrics, so 8dp at density 2 gives 16f.
 */
fun Context.resolveAttributeDimension(attrId: Int, outValue: TypedValue = TypedValue(), resolveRefs: Boolean = true): Float {
    theme.resolveAttribute(attrId, outValue, resolveRefs)
    return outValue.getDimension(resources.displayMetrics)
}

fun Context.getDimension(dimenRes: Int): Float {
    return resources.getDimension(dimenRes)
}

/**
 * Any nonzero data counts as true.
 */
fun Context.resolveAttributeBoolean(attrId: Int, outValue: TypedValue = TypedValue(), resolveRefs: Boolean = true): Boolean {
    theme.resolveAttribute(attrId, outValue, resolveRefs)
    return outValue.data != 0
}

/**
 * recycle runs in finally, so the TypedArray is released even if block throws; block must not keep
 * the array.
 */
fun <T> Context.withStyledAttributes(attrsId: IntArray, block: TypedArray.() -> T): T {
    val array = obtainStyledAttributes(attrsId)
    try {
        return array.block()
    } finally {
        array.recycle()
    }
}

fun Context.getDimensionPixelOffset(dimenRes: Int): Int {
    return resources.getDimensionPixelOffset(dimenRes)
}

// The two above, called with the context as their first argument (from views).
@JvmName("withStyledAttributesOf")
fun <T> withStyledAttributes(context: Context, attrs: IntArray, block: TypedArray.() -> T): T =
    context.withStyledAttributes(attrs, block)

/**
 * The rename keeps this apart from the extension of the same name, which compiles to the same JVM
 * signature.
 */
@JvmName("getDimensionPixelOffsetOf")
fun getDimensionPixelOffset(context: Context, dimenRes: Int): Int = context.getDimensionPixelOffset(dimenRes)

/**
 * Takes the first entry of the locale list when the flag is set, otherwise the deprecated single
 * locale.
 */
@Suppress("DEPRECATION")
private val Configuration.primaryLocale: Locale
    get() = if (FeatureFlags.localeList) locales.get(0) else locale

/**
 * Inside apply, setLocale binds to the Configuration member and updateConfiguration to Resources,
 * so the resources' configuration object is changed in place. Nothing happens when the locale
 * already matches.
 */
fun Resources.setLocale(newLocale: Locale) {
    configuration.apply {
        if (newLocale != primaryLocale) {
            Locale.setDefault(newLocale)
            setLocale(newLocale)
            @Suppress("DEPRECATION")
            updateConfiguration(this, displayMetrics)
        }
    }
}

val Context.density get() = resources.displayMetrics.density

fun Drawable.tintDrawable(color: Int) {
    // Clears any earlier tint list so the single color takes effect.
    setTintList(null)
    setTint(color)
}

/**
 * mutate keeps the tint from reaching other drawables that share the same state.
 */
fun Drawable.mutateDrawable(): Drawable {
    return DrawableCompat.wrap(mutate())
}

/** The functions above, called as ThemeUtils.name(context, ...). */
object ThemeUtils {
    fun getDensity(context: Context): Float = context.density

    fun getDimension(context: Context, dimenRes: Int): Float = context.getDimension(dimenRes)

    /**
     * A pixel size is rounded, whereas an offset is truncated, so 1.5px gives 2 here and 1 from
     * getDimensionPixelOffset.
     */
    fun getDimensionPx(context: Context, dimenRes: Int): Int = context.resources.getDimensionPixelSize(dimenRes)

    fun getDimensionPixelOffset(context: Context, dimenRes: Int): Int = context.getDimensionPixelOffset(dimenRes)

    fun resolveAttributeBoolean(context: Context, attrId: Int): Boolean = context.resolveAttributeBoolean(attrId)

    fun resolveAttributeColor(context: Context, attrId: Int): Int = context.resolveAttributeData(attrId)

    /**
     * Only the night bits of uiMode are compared, so other UI mode flags do not matter.
     */
    fun isDark(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /**
     * The block takes the array as a parameter, so Java lambdas can call it.
     */
    fun <T> withStyledAttributes(context: Context, attrsId: IntArray, block: (TypedArray) -> T): T =
        context.withStyledAttributes(attrsId) { block(this) }

    fun tintDrawable(drawable: Drawable, color: Int) = drawable.tintDrawable(color)
}
