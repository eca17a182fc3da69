/*
 * Maps component-name strings to drawable names and resolves them through getDrawableByName. It
 * carries optional background, foreground and mask names with a scale, and keeps a single lazily
 * created renderer.
 */
package dralalio.launcher.icon

import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.content.res.Resources
import android.graphics.drawable.Drawable
import app.weather.AppSnapshot

open class IconPack(
    context: Context,
    res: Resources,
    packageName: String,
    private val componentNames: Map<String, String>,
    val backgroundName: String?,
    val foregroundName: String?,
    val maskName: String?,
    val scale: Float
) : IconPackData(
    context, res, packageName
) {
    private var renderer: IconRenderer? = null

    /**
     * The first caller's iconSize fixes the renderer, and later calls get that same renderer
     * whatever size they pass.
     */
    @Synchronized
    fun getRenderer(iconSize: Int): IconRenderer {
        if (renderer == null) renderer = IconRenderer(this, iconSize)
        return renderer!!
    }

    open fun getIconForActivity(info: LauncherActivityInfo, snapshot: AppSnapshot): Drawable? {
        // The key is ComponentName.toString(), and an unmapped component returns null.
        return componentNames[info.componentName.toString()]?.let { getDrawableByName(it) }
    }
}
