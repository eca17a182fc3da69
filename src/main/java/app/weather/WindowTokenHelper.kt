package app.weather

import android.app.Activity
import android.os.IBinder

/**
 * peekDecorView does not create the decor, so asking for the token never builds the window's
 * views.
 */
object WindowTokenHelper {
    /** The token of [activity]'s window once it is attached, else null. */
    fun getWindowToken(activity: Activity): IBinder? = activity.window?.peekDecorView()?.windowToken
}
