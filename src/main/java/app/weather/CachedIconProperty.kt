package app.weather

import dralalio.launcher.widget.LauncherWidget

/**
 * Property reference to [LauncherWidget.cachedIcon].
 */
class CachedIconProperty(
    wd: LauncherWidget
) : PropertyRef(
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
