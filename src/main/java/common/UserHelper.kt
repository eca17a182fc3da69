package common

import android.content.Context
import android.os.Process
import android.os.UserHandle
import android.os.UserManager

/**
 * The user profiles the launcher shows apps of (the owner and work profiles). Stored items name their user by its
 * serial number, which stays valid across reboots, unlike the UserHandle.
 */
class UserHelper(context: Context) {
    private val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager

    fun getCurrentUser(): UserHandle = Process.myUserHandle()

    fun getUsers(): List<UserHandle> = userManager.userProfiles

    fun getUserSerial(user: UserHandle): Long = userManager.getSerialNumberForUser(user)

    /**
     * Null when no user has this serial any more, e.g. a removed profile.
     */
    fun getUserForSerial(serial: Long): UserHandle? = userManager.getUserForSerialNumber(serial)

    /**
     * True only for the profile this process runs in, never for its work profile.
     */
    fun isCurrentUser(user: UserHandle): Boolean = user == getCurrentUser()

    /** Whether the user's profile is turned off (a paused work profile): its apps can't be opened. */
    fun isQuietModeEnabled(user: UserHandle): Boolean = userManager.isQuietModeEnabled(user)
}
