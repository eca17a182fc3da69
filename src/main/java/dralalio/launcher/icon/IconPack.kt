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
    val iconName: String?,
    val tintName: String?,
    val backIconName: String?,
    val scale: Float
) : IconPackData(
    context, res, packageName
) {
    private var cache: IconRenderer? = null

    @Synchronized
    fun getCache(iconSize: Int): IconRenderer {
        if (cache == null) cache = IconRenderer(this, iconSize)
        return cache!!
    }

    open fun getIconForActivity(info: LauncherActivityInfo, snapshot: AppSnapshot): Drawable? {
        return componentNames[info.componentName.toString()]?.let { getDrawableByName(it) }
    }
}
