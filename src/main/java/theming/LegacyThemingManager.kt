package theming

import dralalio.launcher.core.LauncherCore

/**
 * The theming of Androids that give no wallpaper colours (before 8.1): the automatic modes cannot follow the
 * wallpaper there, so a wallpaper refresh only applies the chosen modes again.
 */
internal class LegacyThemingManager(launcherApp: LauncherCore) : ThemingManager(launcherApp) {

    /**
     * Re-applies the chosen modes. No wallpaper colours are read here.
     */
    override fun onWallpaperRefresh() {
        applyNightMode()
        updateDarkText()
    }
}
