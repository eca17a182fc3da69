package app.weather

import android.content.Context
import android.os.UserHandle
import android.os.UserManager
import android.service.notification.StatusBarNotification
import dralalio.launcher.core.LauncherCore

/** The key of an app's things across users: its package and its user (e.g. the group of its notifications). */
class AppConfig(packageName: String, user: UserHandle?) {
    /**
     * Mutable so one instance can be reused with put; a key must not be changed while it is in a
     * hashed collection.
     */
    var packageName: String = packageName
        private set
    var user: UserHandle? = user
        private set

    /** An empty key, set again for each lookup with [put]. */
    constructor() : this("", null)

    constructor(sbn: StatusBarNotification) : this(sbn.packageName, sbn.user)

    /** The key of a stored item, whose user is kept as its serial number. */
    constructor(core: LauncherCore, packageName: String, userSerial: Long) : this(
        packageName,
        (core.appContext.getSystemService(Context.USER_SERVICE) as UserManager).getUserForSerialNumber(userSerial)
    )

    fun put(sbn: StatusBarNotification) {
        packageName = sbn.packageName
        user = sbn.user
    }

    override fun equals(other: Any?): Boolean =
        this === other || other is AppConfig && packageName == other.packageName && user == other.user

    /**
     * Agrees with equals; a null user adds 0.
     */
    override fun hashCode(): Int = 31 * packageName.hashCode() + (user?.hashCode() ?: 0)

    override fun toString(): String = "AppConfig($packageName, $user)"
}
