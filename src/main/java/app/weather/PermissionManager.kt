/*
 * Checks runtime permissions and device features against the context, and asks for a permission in
 * one of two ways: through a dialog shown by the launcher core, or directly through the activity
 * held by the result dispatcher. The suspending request registers a dispatcher listener, sends the
 * system request with a fixed request code, and resumes with a result mapped from the callback.
 * The listener is removed either when the result arrives or when the wait is cancelled.
 * openSettings launches the application details screen for a fixed package.
 */
package app.weather

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import common.ActivityResultDispatcher
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.util.ActivityLaunchUtil
import dralalio.launcher.util.FeatureFlags
import common.Logger
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

class PermissionManager(private val context: Context, private val permissionHost: ActivityResultDispatcher) {

    companion object {
        /**
         * The same code is used to send the request and to pick out its callback, so callbacks
         * with any other code are passed on to other listeners.
         */
        private const val REQCODE_PERMISSION = 5406

    }

    fun hasTelephonyFeature(): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
    }

    fun hasCalendarPermission(): Boolean {
        return isPermissionGranted(Manifest.permission.READ_CALENDAR)
    }

    fun hasLocationPermission(): Boolean {
        return isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Shows the dialog that asks for the permission.
     *
     * @param core For showing the request dialog.
     * @param permission    The permission to ask for.
     */
    fun requestFromHost(core: LauncherCore, permission: String, permissionStringId: Int) {
        // The dialog.
        val dialogClick = PermissionDialogClick(
            this,
            permissionStringId,
            permission
        )
        // Shows the permission dialog.
        core.dialogManager.show(
            false,
            dialogClick
        )
    }

    private fun requestPermission(activity: Activity, permission: String, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
    }

    internal fun openSettings() {
        // Creates the intent to open the app's settings.
        val i = Intent(
            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        )
            .setData(
                Uri.fromParts(
                    "package",
                    "dralalio.launcher",
                    null
                )
            )
        // The NEW_TASK flag is set because the activity is started from a plain Context, which
        // need not be an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        i.sourceBounds = null
        // The launch utility's options are used when it returns some; otherwise the context's
        // defaults are used.
        val options = ActivityLaunchUtil.getLaunchOptions(null) ?: ActivityLaunchUtil.getDefaultLaunchOptions(context)
        try {
            // Opens the app's settings.
            context.startActivity(i, options)
        } catch (e: ActivityNotFoundException) {
            // A missing settings screen is reported through Logger instead of crashing, and any
            // other failure is shown as an error.
            Logger.showActivityNotFound(context)
        } catch (e: Exception) {
            Logger.showError(context, e)
        }
    }

    suspend fun requestPermission(permission: String): PermissionResult {
        // If the permission is already granted, this returns at once, with no listener and no
        // system request.
        if (isPermissionGranted(permission)) return PermissionResult.GRANTED
        // The wait lasts at most 10 seconds; on timeout the block yields null, which the elvis
        // turns into DENIED_ONCE.
        return withTimeoutOrNull(10_000) {
            suspendCancellableCoroutine { cont ->
                permissionHost.withActivity { activityRef ->
                    val listener = object : ActivityResultDispatcher.Listener {
                        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
                            // Returning false leaves activity results to the dispatcher's other
                            // listeners.
                            return false
                        }
                        override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean {
                                if (requestCode != REQCODE_PERMISSION) return false
                                // The listener unregisters before resuming, so a later callback
                                // with the same code cannot resume the continuation a second time.
                                permissionHost.removeListener(this)
                                cont.resume(
                                    when {
                                        granted -> PermissionResult.GRANTED
                                        // DENIED_ONCE needs both the flag and the system's
                                        // rationale hint; with the flag off, every denial maps to
                                        // DENIED_FOREVER.
                                        FeatureFlags.rationaleEnabled && activity.shouldShowRequestPermissionRationale(permission) -> PermissionResult.DENIED_ONCE
                                        else -> PermissionResult.DENIED_FOREVER
                                    }
                                )
                                return true
                        }
                    }
                    permissionHost.addListener(listener)
                    // Any cancellation, including the timeout above, also unregisters the
                    // listener.
                    cont.invokeOnCancellation { permissionHost.removeListener(listener) }
                    // If the activity is already gone, no request is sent, and the call waits out
                    // the timeout and returns DENIED_ONCE.
                    activityRef.get()?.let { requestPermission(it, permission, REQCODE_PERMISSION) }
                }
            }
        } ?: PermissionResult.DENIED_ONCE
    }
}
