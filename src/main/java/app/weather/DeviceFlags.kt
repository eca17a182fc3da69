package app.weather

import android.app.ActivityManager
import android.content.Context
import android.content.res.Resources
import android.os.Build

/** What the launcher needs to know about the device it runs on, and its test switches (all off). */
object DeviceFlags {
    val isAtLeastM: Boolean get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    val isAtLeastN: Boolean get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    val isAtLeastO: Boolean get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    val isAtLeastP: Boolean get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    /**
     * 600dp smallest width is Android's usual tablet threshold; read from the system resources,
     * not an app context.
     */
    fun isTablet(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp >= 600

    fun isLowMemory(context: Context): Boolean =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice

    fun isHuawei(): Boolean = Build.MANUFACTURER.equals("huawei", ignoreCase = true)

    /**
     * Matches the build strings of the common emulator images (goldfish, ranchu, sdk builds).
     */
    fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" || Build.PRODUCT.contains("sdk")

    /** Launcher icons without adaptive shapes (before Android 8). */
    fun hasLegacyIcons(): Boolean = !isAtLeastO

    /** Notifications can be snoozed, which batching low-priority ones needs (Android 8). */
    fun isBatchingSupported(): Boolean = isAtLeastO

    /** Notification dots and their ranking updates (Android 8). */
    fun isQueueEnabled(): Boolean = isAtLeastO

    /** Notification actions with inline replies (Android 7). */
    fun areNotificationActionsSupported(): Boolean = isAtLeastN

    /** Sesame's shortcut actions can be launched. */
    fun isSesameEnabled(): Boolean = true

    /** Purchases are checked on a real device; an emulator has no Play billing. */
    fun isGridEnabled(): Boolean = !isEmulator()

    /**
     * Test switches, all fixed off.
     */
    fun isDebug(): Boolean = false

    fun isTestDevice(): Boolean = false

    fun isTestMode(): Boolean = false

    fun isDemoMode(): Boolean = false

    fun isFixedClock(): Boolean = false

    fun isFeaturePreview(): Boolean = false

    fun isDebugWindow(): Boolean = false
}
