package app.weather

import android.content.pm.LauncherActivityInfo
import common.UserHelper

/** An app's launchable activity and its user, as a key that installed activities and stored apps share. */
data class AppEntry(val packageName: String, val className: String, val userSerial: Long) {

    constructor(users: UserHelper, info: LauncherActivityInfo) : this(
        info.componentName.packageName,
        info.componentName.className,
        users.getUserSerial(info.user)
    )

    /**
     * Leaves out the class name: all activities of a package and user share one key.
     */
    fun toKey(): TimedKey = TimedKey(packageName, userSerial)
}
