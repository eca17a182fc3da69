package app.weather

import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.icon.AdaptiveIconManager
import dralalio.launcher.util.AppInfoUtil
import dralalio.launcher.util.LauncherUtil

/**
 * Builds the App row of an installed activity: label and search key, icon, version, dates and the flags that the
 * launcher keeps (2 on external storage, 8 hidden by the user, 0x40 system app, 0x80 suspended, 0x100 / 0x200 being
 * removed, 0x400 its work profile is off).
 */
class AppInfoLoader(private val launcher: LauncherCore) {
    private val packageManager = launcher.appContext.packageManager
    private val normalizer = SearchKeyNormalizer(launcher)
    private val iconGenerator = launcher.iconManager.createIconGenerator()

    /** The row for [info]; [existing] is its stored row, whose id, user flags and counts it keeps ([keepIcon]: its icon too). */
    fun getItem(info: LauncherActivityInfo, existing: AppSnapshot?, keepIcon: Boolean): AppSnapshot {
        val appInfo = info.applicationInfo
        val packageName = info.componentName.packageName
        // The flags read from the system are cleared and set again; the others, such as 8, come
        // from existing. E.g. existing 0x48 for an app no longer a system app: 0x48 & ~0x7C2 =
        // 0x08.
        var flags = (existing?.flags ?: 0) and (2 or 0x40 or 0x80 or 0x100 or 0x200 or 0x400).inv()
        if ((appInfo.flags and ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) flags = flags or 2
        if ((appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0) flags = flags or 0x40
        if (AppInfoUtil.isSuspended(appInfo)) flags = flags or 0x80
        if (launcher.userHelper.isQuietModeEnabled(info.user)) flags = flags or 0x400

        // A kept icon keeps its stored color too, so the two always come from the same icon.
        val (icon, color) = if (keepIcon && existing != null) {
            existing.icon to existing.color
        } else {
            // The icon is badged for its user before it is encoded.
            encodeIcon(iconGenerator.toBadgedDrawable(info.getIcon(launcher.iconManager.iconSizeDensity), info.user))
        }
        val label = info.label.toString()
        // One timestamp serves as the added date of a new row and as the updated date.
        val now = System.currentTimeMillis()
        // Id 0 for a new app lets Room assign one on insert; with no new or stored icon the bytes
        // are empty.
        return AppSnapshot(
            existing?.id ?: 0,
            packageName,
            info.componentName.className,
            launcher.userHelper.getUserSerial(info.user),
            flags,
            icon ?: existing?.icon ?: ByteArray(0),
            color,
            LauncherUtil.getPackageLongVersionCode(packageManager, packageName),
            info.firstInstallTime,
            existing?.addedToDbDate ?: now,
            now,
            label,
            normalizer.toSearchKey(label),
            existing?.categories ?: 0,
            appInfo.category,
            existing?.usage ?: 0,
            existing?.rank ?: 0,
        )
    }
}

/** An icon as stored in the database (PNG bytes) with its main color, the average of its pixels. */
internal fun encodeIcon(drawable: Drawable?): Pair<ByteArray?, Int> {
    // With no bitmap there are no bytes and the color is 0.
    val bitmap = AdaptiveIconManager.drawableToBitmap(drawable) ?: return null to 0
    // Filtered scaling down to 1×1 blends all pixels into one.
    val color = Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0)
    return AdaptiveIconManager.bitmapToBytes(bitmap) to color
}
