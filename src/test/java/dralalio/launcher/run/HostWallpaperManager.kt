package dralalio.launcher.run

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.os.Bundle
import android.os.IBinder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The host's wallpaper service: a device that keeps its default wallpaper. Robolectric 4.18.1's own WallpaperManager
 * shadow refers to an Android 16 class and cannot load on SDK 35, so the runner and the tests give this one instead.
 */
@Implements(WallpaperManager::class)
class HostWallpaperManager {
    /**
     * Setting a wallpaper is always allowed; dimensions, offsets and commands are ignored.
     */
    @Implementation
    protected fun isSetWallpaperAllowed(): Boolean = true

    @Implementation
    protected fun suggestDesiredDimensions(minimumWidth: Int, minimumHeight: Int) = Unit

    @Implementation
    protected fun setWallpaperOffsets(windowToken: IBinder, xOffset: Float, yOffset: Float) = Unit

    @Implementation
    protected fun sendWallpaperCommand(windowToken: IBinder, action: String, x: Int, y: Int, z: Int, extras: Bundle?) = Unit

    /**
     * The id is always 1, so the wallpaper never appears to change.
     */
    @Implementation
    protected fun getWallpaperId(which: Int): Int = 1

    /**
     * No colours are known; callers get null.
     */
    @Implementation
    protected fun getWallpaperColors(which: Int): WallpaperColors? = null
}
