/*
 * Turns an app's icon drawable into a square bitmap whose size is the app_icon_size dimension,
 * with optional white-background reshaping, content scaling, shadow and user badge.
 * loadActivityIcon picks a drawable in this order: the chosen icon source, then the icon pack,
 * then the manifest round icon, then the activity's own icon. It hands that drawable to wrapIcon.
 * Both wrapIcon and toBadgedDrawable go through applyUserBadge, which renders through the
 * synchronized renderBitmap and then badges the result for a non-current user. All drawing shares
 * one Canvas, and createIconBitmap is reached only from inside renderBitmap.
 */
package dralalio.launcher.icon

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.os.UserHandle
import android.text.TextUtils

import androidx.core.content.ContextCompat
import app.weather.AdaptiveIconWrapper
import app.weather.AppSnapshot
import app.weather.BitmapIcon
import app.weather.IconSpec
import common.ShapedIconDrawable
import app.weather.SizedBitmapDrawable
import app.weather.TintedDividerView
import common.UserHelper
import common.ErrorReporter

import dralalio.launcher.R
import dralalio.launcher.util.FeatureFlags

import java.io.IOException

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class IconGenerator(private val appContext: Context, private val iconManager: AdaptiveIconManager, private val userHelper: UserHelper, private val iconDensity:Int, iconSizeHint: Int) {
    /**
     * Edge length in pixels of every bitmap this class produces; the scale calculator and shadow
     * renderer are built for the same size.
     */
    private val iconSize = appContext.resources.getDimensionPixelSize(R.dimen.app_icon_size)
    private val canvas = Canvas()
    private val packageManager = appContext.packageManager
    private val scaleCalculator = ScaleCalculator.create(iconSize)
    private val shadowHelper = BlurShadowRenderer(iconSize)

    init {
        // Clears the dither flag and sets bitmap filtering on every paint used with this canvas,
        // so scaled bitmaps are smoothed.
        canvas.drawFilter = PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG)
    }

    /**
     * Renders first, then badges. Only when a user is given and userHelper says it isn't the
     * current one is the bitmap passed to the system's getUserBadgedIcon and flattened back to a
     * bitmap; otherwise the plain render is returned.
     */
    private fun applyUserBadge(base: Drawable, user: UserHandle?, needsWhiteBackground: Boolean, processTransparentBackground: Boolean): Bitmap {
        val bitmap = renderBitmap(base, processTransparentBackground, needsWhiteBackground)

        val userBadged = user?.takeIf { !userHelper.isCurrentUser(it) }?.let { up ->
            AdaptiveIconManager.drawableToBitmap(packageManager.getUserBadgedIcon(SizedBitmapDrawable(bitmap), up))
        }

        return userBadged ?: bitmap
    }

    /**
     * Chooses a render path by drawable type. An AdaptiveIconDrawable is rebuilt as an
     * AdaptiveIconWrapper from its two layers, so it takes the same path as the shaped types,
     * which also get the shadow in createIconBitmap.
     */
    private fun renderIcon(base: Drawable, processTransparentBackground: Boolean, needsWhiteBackground: Boolean): Bitmap {
        return if (base is AdaptiveIconDrawable) {
            createIconBitmap(AdaptiveIconWrapper(base.background, base.foreground), processTransparentBackground)
        } else if (base is ShapedIconDrawable || base is AdaptiveIconWrapper) {
            createIconBitmap(base, processTransparentBackground)
        } else if (needsWhiteBackground) {
            // A non-adaptive icon is placed on a white IconSpec at the computed content scale
            // times 0.7878788; for example, a computed 1.0 becomes about 0.79, and the factor is
            // 0.7878788 alone when transparent-background processing is off.
            val scale = if (processTransparentBackground) scaleCalculator.computeScale(base) else 1f
            val genIcon = IconSpec(appContext, base, iconBgColor = ContextCompat.getColor(appContext, R.color.white), scale = scale * 0.7878788f)
            createIconBitmap(genIcon, processTransparentBackground)
        } else {
            createIconBitmap(base, processTransparentBackground)
        }
    }

    /**
     * With the iconRendering flag off, every drawable is drawn as is and needsWhiteBackground has
     * no effect.
     */
    @Synchronized
    private fun renderBitmap(base: Drawable, processTransparentBackground: Boolean, needsWhiteBackground: Boolean): Bitmap {
        return if (FeatureFlags.iconRendering) {
            renderIcon(base, processTransparentBackground, needsWhiteBackground)
        } else {
            createIconBitmap(base, processTransparentBackground)
        }
    }

    /**
     * Reads the target package's compiled manifest for a roundIcon reference. An element counts
     * only if it has an icon attribute: the application element sets a fallback, and a matching
     * activity or activity-alias overrides it and stops the scan. Any lookup, parse or number
     * error yields null.
     */
    private fun loadRoundIconFromManifest(cn: ComponentName): Drawable? {
        val attributes = HashMap<String, String>()

        try {
            val resources = packageManager.getResourcesForApplication(cn.packageName)
            val parser = resources.assets.openXmlResourceParser("AndroidManifest.xml")

            var roundIcon: String? = null

            while(parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    val elementName = parser.name

                    for (idx in 0 until parser.attributeCount) {
                        val attrName = parser.getAttributeName(idx)
                        val attrValue = parser.getAttributeValue(idx)
                        // Collects this tag's attributes; the map is cleared after each tag so
                        // values never carry into the next element.
                        attributes[attrName] = attrValue
                    }

                    if (attributes.containsKey("icon")) {
                        if (TextUtils.equals(elementName, "application")) {
                            // Becomes null if the application has an icon but no roundIcon; a
                            // later matching activity can still supply one.
                            roundIcon = attributes["roundIcon"]
                        } else if (TextUtils.equals(elementName, "activity") || TextUtils.equals(elementName, "activity-alias")) {
                            if (attributes.containsKey("name") && TextUtils.equals(attributes["name"], cn.className)) {
                                roundIcon = attributes["roundIcon"]
                                break
                            }
                        }
                    }

                    attributes.clear()
                }
            }

            parser.close()

            if (roundIcon == null) {
                return null
            } else {
                // A value such as "@123" loses its first character and gives resource id 123.
                val iconId = roundIcon.substring(1).toInt()

                // Loaded at this generator's iconDensity, not the display's.
                return resources.getDrawableForDensity(iconId, iconDensity, null)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // Ignore.
        } catch (e: Resources.NotFoundException) {
            // Ignore.
        } catch (e: IOException) {
            // Ignore.
        } catch (e: XmlPullParserException) {
            // Ignore.
        } catch (e: NumberFormatException) {
            // Ignore.
        } catch (e: IndexOutOfBoundsException) {
            // Ignore.
        }

        return null
    }

    /**
     * Draws base centered into a new iconSize square, keeping its aspect ratio. With iconSize 192
     * and a 200×100 drawable, ratio is 2, so the bounds become (0, 48, 192, 144): a 192×96 band
     * inset 48 from top and bottom. A drawable without a positive intrinsic size is treated as
     * square.
     */
    private fun createIconBitmap(base: Drawable, processTransparentBackground: Boolean): Bitmap {
        // Initialize the width and the height of the drawable
        var width: Int
        var height: Int
        val sourceWidth = base.intrinsicWidth
        val sourceHeight = base.intrinsicHeight
        val textureWidth = iconSize
        val textureHeight = iconSize
        val ratio = if (sourceHeight > 0 && sourceWidth > 0) sourceWidth.toFloat() / sourceHeight else 1.0f

        // For a non-square drawable, adjust its width and height
        if (ratio < 1f) {
            height = textureHeight
            width = (textureWidth * ratio).toInt()
        } else if (ratio > 1f) {
            height = (textureHeight / ratio).toInt()
            width = textureWidth
        } else {
            height = textureHeight
            width = textureWidth
        }

        // Give a PaintDrawable the adjusted intrinsic size
        if (base is PaintDrawable) {
            // Only a PaintDrawable receives the fitted width and height; for other types these
            // values go unused.
            base.intrinsicWidth = width
            base.intrinsicHeight = height
        } else if (base is BitmapDrawable) {
            val bitmap = base.bitmap

            // A bitmap with density 0 is given the display density so it draws at the display's
            // scale.
            if (bitmap != null && bitmap.density == 0) {
                base.setTargetDensity(appContext.resources.displayMetrics)
            }
        }

        // Create a bitmap
        val bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(bitmap)

        val scale = if (processTransparentBackground) scaleCalculator.computeScale(base) else 1f
        // Scaling is about the center, so the drawable shrinks or grows in place; with
        // processTransparentBackground off the scale stays 1.
        canvas.scale(scale, scale, (iconSize / 2).toFloat(), (iconSize / 2).toFloat())

        val canvasWidth = canvas.width
        val canvasHeight = canvas.height

        // Fit the drawable into the canvas, keeping its aspect ratio
        if (ratio == 1f) {
            // draw as usual
            base.setBounds(0, 0, canvasWidth, canvasHeight)
        } else if (ratio > 1f){
            // N:1
            val sourceDrawSize = canvasHeight.toFloat()
            val drawHeight = sourceDrawSize / ratio
            val inset = ((sourceDrawSize - drawHeight) / 2).toInt()
            base.setBounds(0, inset, canvasWidth, drawHeight.toInt() + inset)
        } else {
            // 1:N
            val sourceDrawSize = canvasWidth.toFloat()
            val drawWidth = sourceDrawSize * ratio
            val inset = ((sourceDrawSize - drawWidth) / 2).toInt()
            base.setBounds(inset, 0, drawWidth.toInt() + inset, canvasHeight)
        }

        base.draw(canvas)
        // Unbinds the canvas so a later render cannot draw into the returned bitmap.
        canvas.setBitmap(null)

        if (base is AdaptiveIconWrapper || base is ShapedIconDrawable || base is TintedDividerView) {
            // add shadow
            canvas.setBitmap(bitmap)
            // A copy of the drawn icon goes to the shadow renderer together with the canvas, which
            // is rebound to the original bitmap; only the wrapper, shaped and divider types take
            // this step.
            val shadowBitmap = Bitmap.createBitmap(bitmap)
            shadowHelper.drawBlurred(shadowBitmap, canvas)
            canvas.setBitmap(null)
        }

        return bitmap
    }

    fun getShortcutIcon(shortcutIconResource: Intent.ShortcutIconResource, densityDpi: Int): Drawable? {
        try {
            val resources = packageManager.getResourcesForApplication(shortcutIconResource.packageName)

            if (resources == null) {
                return null
            }

            // getIdentifier returns 0 for an unknown name, so the next call throws
            // Resources.NotFoundException; the catch turns that, like any other failure, into
            // null.
            val id = resources.getIdentifier(shortcutIconResource.resourceName, null, null)

            return resources.getDrawableForDensity(id, densityDpi, null)
        } catch (ignore: Exception) {
            return null
        }
    }

    /**
     * Returns null only when no drawable can be found. isOwnIcon ends true when the app's own,
     * unstyled icon is used, and together with reshapeNonAdaptiveIcons it decides whether
     * renderIcon puts the icon on a white background.
     */
    fun loadActivityIcon (info: LauncherActivityInfo, appSnapshot: AppSnapshot, iconPack: IconPack?, iconSource: IconSource?, genUserBadge: Boolean, reshapeNonAdaptiveIcons: Boolean = true): IconResult? {
        // Custom
        if (iconSource is StringIconSource || (iconSource == null && iconPack is DotsIconPack)) {
            // This call passes no pack and no source, so it renders the plain app icon and cannot
            // recurse again; only its color is kept, copied into appSnapshot.
            val synthIconData = loadActivityIcon(info, appSnapshot, null, null, genUserBadge)
            // Apply icon id
            synthIconData?.color?.let {
                appSnapshot.color = it
            }
        }
        val noLauncherIcon = iconSource is NoneIconSource

        // Look up a drawable from the icon source
        var internalDrawable = if (iconSource is StringIconSource) {
            // A StringIconSource names an icon pack by label; a pack that can't be created or has
            // no icon for this activity leaves null.
            iconManager.createIconPack(iconSource.label)?.getIconForActivity(info, appSnapshot)
        } else if (iconSource is DrawableIconEntry) {
            iconSource.drawable
        } else {
            null
        }

        // Failing that, fall back to the icon pack and the activity's own icon
        var isOwnIcon: Boolean = false
        if (internalDrawable == null) {
            if (iconPack != null && iconSource !is NoneIconSource) {
                internalDrawable = iconPack.getIconForActivity(info, appSnapshot)
                // True when the pack has no icon for this activity, so the app's own icon will be
                // used.
                isOwnIcon = (internalDrawable == null)
            }

            // load the round icon from the manifest when the flag is off
            if (!FeatureFlags.iconRendering && internalDrawable == null && genUserBadge) {
                // Consulted only with the iconRendering flag off and genUserBadge set.
                internalDrawable = loadRoundIconFromManifest(info.componentName)
            }

            // Finally load the default drawable
            if (internalDrawable == null) {
                try {
                    // A missing resource is reported and leaves the drawable null, which makes the
                    // method return null below.
                    internalDrawable = info.getIcon(iconDensity)
                } catch (notFound: Resources.NotFoundException) {
                    ErrorReporter.log(notFound)
                }
            }

            // process the icon based on the applied pack
            if (iconPack != null) {
                if (isOwnIcon && internalDrawable != null) {
                    // The pack's renderer may restyle the app's own icon; a non-null result counts
                    // as a pack icon and is not given the white background.
                    val packedIconData = iconPack.getRenderer(iconSize).render(appContext, internalDrawable)
                    if (packedIconData != null) {
                        internalDrawable = packedIconData
                        isOwnIcon = false
                    } else {
                        isOwnIcon = true
                    }
                } else {
                    // An icon taken from the pack counts as own only when the source is
                    // NoneIconSource.
                    isOwnIcon = noLauncherIcon
                }
            } else {
                // Without a pack, the drawable came from the manifest or the activity, so it is
                // the app's own.
                isOwnIcon = true
            }

            if (internalDrawable == null) {
                return null
            }
        } else {
            // A drawable taken from the icon source is never given a white background.
            isOwnIcon = false
        }

        // Render the drawable into icon data
        return wrapIcon(internalDrawable, info.user, isOwnIcon && reshapeNonAdaptiveIcons, true)
    }

    /**
     * By default, needsWhiteBackground follows the manager's reshapeNonAdaptiveIcons setting.
     */
    fun wrapIcon (drawable: Drawable, user: UserHandle?, needsWhiteBackground: Boolean = iconManager.reshapeNonAdaptiveIcons, processTransparentBackground: Boolean = true): IconResult {
        val badged = applyUserBadge(drawable, user, needsWhiteBackground, processTransparentBackground)
        return IconResult(badged)
    }

    /**
     * Unlike wrapIcon, this accepts null and returns the badged bitmap as a Drawable.
     */
    fun toBadgedDrawable (drawable: Drawable?, user: UserHandle?, needsWhiteBackground: Boolean = true): Drawable? {
        if (drawable == null) {
            return null
        }

        val badged = applyUserBadge(drawable, user, needsWhiteBackground, true)
        return BitmapIcon(badged)
    }
}
