package common

import android.content.Context
import android.widget.Toast
import dralalio.launcher.R
import timber.log.Timber

/**
 * Reports the failures that the launcher recovers from: into the log (the crash reporter the app shipped with is not
 * served), and with a short toast where the user's action failed.
 */
object ErrorReporter {
    fun report(e: Throwable) {
        // Only logged: nothing here sends the error anywhere else.
        Timber.e(e)
    }

    /** Reports [e] and tells the user that the action failed. */
    fun report(e: Throwable, context: Context) {
        report(e)
        toastError(context)
    }

    /** Logs an expected failure that needs no report. */
    fun log(e: Throwable) {
        // Warning level, which keeps expected failures apart from errors in the log.
        Timber.w(e)
    }

    fun toastError(context: Context) = toast(context, R.string.error_unknown)

    /** The app or activity that should handle the action is not there. */
    fun showNotFound(context: Context) = toast(context, R.string.error_app_not_available)

    /** The device does not allow the action. */
    fun showUnavailable(context: Context) = toast(context, R.string.error_not_allowed)

    private fun toast(context: Context, textRes: Int) {
        // A Toast must be shown from a thread with a Looper, normally the main thread.
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show()
    }
}
