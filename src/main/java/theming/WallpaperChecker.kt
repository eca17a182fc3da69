package theming

import android.app.WallpaperManager
import android.os.Build
import androidx.core.graphics.ColorUtils
import app.weather.LayoutState
import common.ErrorReporter
import dralalio.launcher.core.LauncherCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reads the system wallpaper's colours off the main thread and hands [onChecked] what the theme takes from them,
 * unless the wallpaper is the one already seen and its thumbnail did not change. Androids before 8.1 give no
 * wallpaper colours: nothing is handed on there.
 */
internal class WallpaperChecker(
    launcher: LauncherCore,
    wallpaperManager: WallpaperManager,
    thumbnailUpdated: Boolean,
    onChecked: (WallpaperInfo) -> Unit
) {

    class WallpaperInfo(val id: Int, val layout: LayoutState, val isDarkBackground: Boolean, val isDarkText: Boolean)

    init {
        launcher.launch {
            // The id changes whenever the system wallpaper is set.
            val id = wallpaperManager.getWallpaperId(WallpaperManager.FLAG_SYSTEM)
            // The same id as stored, with no new thumbnail, means there is nothing to do.
            if (!thumbnailUpdated && id == launcher.prefs.getInt("dralalio.launcher.key.WALLPAPER_ID", -1)) {
                return@launch
            }
            val info = withContext(Dispatchers.IO) {
                try {
                    readColors(wallpaperManager, id)
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                    null
                }
            }
            info?.let(onChecked)
        }
    }

    private fun readColors(wallpaperManager: WallpaperManager, id: Int): WallpaperInfo? {
        // getWallpaperColors needs API 27.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) return null
        val colors = wallpaperManager.getWallpaperColors(WallpaperManager.FLAG_SYSTEM) ?: return null
        val primary = colors.primaryColor.toArgb()
        // With no secondary colour, the primary stands for both.
        val secondary = colors.secondaryColor?.toArgb() ?: primary
        // Luminance above 0.5 counts as light, which means a light background and dark text.
        val light = ColorUtils.calculateLuminance(primary) > 0.5
        return WallpaperInfo(id, LayoutState(primary, secondary), !light, light)
    }
}
