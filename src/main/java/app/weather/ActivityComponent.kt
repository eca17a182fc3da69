package app.weather

import android.content.pm.LauncherActivityInfo
import common.UserHelper

/** The stored key of an installed activity: its package, class and the serial number of its user. */
class ActivityComponent(users: UserHelper, info: LauncherActivityInfo) {
    val packageName: String = info.componentName.packageName
    val className: String = info.componentName.className
    /**
     * The user's serial number, not its UserHandle, so the key can be stored.
     */
    val userSerial: Long = users.getUserSerial(info.user)
}
