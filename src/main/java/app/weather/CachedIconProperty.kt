package app.weather

import dralalio.launcher.widget.LauncherWidget
import kotlin.jvm.internal.PropertyReference0Impl

/**
 * Property reference to [LauncherWidget.cachedIcon].
 */
class CachedIconProperty(
    wd: LauncherWidget
) : PropertyReference0Impl(
    wd,
    LauncherWidget::class.java,
    "cachedIcon",
    "getCachedIcon()Landroid/graphics/drawable/Drawable;",
    0
) {
    override fun get(): Any? {
        return (receiver as LauncherWidget).cachedIcon
    }
}
