package dralalio.launcher.util

import android.content.pm.ApplicationInfo

/**
 * Reads only the flag bits of the ApplicationInfo it is given.
 */
object AppInfoUtil {
    /** Whether the app is suspended (by the user's digital wellbeing or a device admin): it can't be opened. */
    fun isSuspended(info: ApplicationInfo): Boolean = (info.flags and ApplicationInfo.FLAG_SUSPENDED) != 0
}
