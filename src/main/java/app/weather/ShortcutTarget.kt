/*
 * Identifies a launchable component for a specific user profile. Every secondary constructor
 * reduces its source (package and class names, an AppConfig, a LauncherActivityInfo, or an
 * AppSnapshot plus LauncherCore) to a ComponentName and a nullable UserHandle. Two instances are
 * equal when both of these match, and toPackageUserKey drops the class name to give a
 * package-level key.
 */
package app.weather

import android.content.ComponentName
import android.content.pm.LauncherActivityInfo
import android.os.UserHandle
import dralalio.launcher.core.LauncherCore

class ShortcutTarget(val componentName: ComponentName, val user: UserHandle?) {
    val className: String
        get() = componentName.className

    constructor(packageName: String, className: String, user: UserHandle?) : this(
        ComponentName(packageName, className), user
    )

    constructor(packageUserKey: AppConfig, className: String) : this(
        ComponentName(packageUserKey.packageName, className), packageUserKey.user
    )

    constructor(activityInfo: LauncherActivityInfo) : this(
        activityInfo.componentName, activityInfo.user
    )

    /**
     * The snapshot stores a user serial, which is mapped back to a UserHandle through the core's
     * userHelper. The result may be null.
     */
    constructor(core: LauncherCore, snapshot: AppSnapshot) : this(
        snapshot.packageName, snapshot.className,
        core.userHelper.getUserForSerial(snapshot.user)
    )

    val packageName: String
        get() = componentName.packageName

    fun toPackageUserKey(): AppConfig {
        return AppConfig(this.packageName, user)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShortcutTarget) return false
        if (componentName != other.componentName) return false
        if (user != other.user) return false
        return true
    }

    override fun hashCode(): Int {
        var result: Int = componentName.hashCode()
        // A null user hashes as 0, so two targets with the same component and null users are equal
        // and share a hash.
        result = 31 * result + (if (user != null) user.hashCode() else 0)
        return result
    }

    override fun toString(): String {
        return "Dgjn3BKzdvo7UFEd(Lgjn3BKzdvo7VVUJbg=" + componentName + ", OBTv3jW8ffAjfg=" + user + ')'
    }
}
