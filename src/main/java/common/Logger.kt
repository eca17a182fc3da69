package common

import android.content.Context
import android.widget.Toast
import dralalio.launcher.R
import timber.log.Timber

/** Logs failures, and tells the user where an action failed (through [ErrorReporter]). */
object Logger {
    /**
     * Goes through ErrorReporter, so the error is logged and nothing is shown.
     */
    fun logException(e: Throwable) = ErrorReporter.report(e)

    fun error(e: Throwable, message: String) {
        Timber.e(e, message)
    }

    fun showActivityNotFound(context: Context) = ErrorReporter.showNotFound(context)

    fun showError(context: Context, e: Throwable) = ErrorReporter.report(e, context)

    fun showLockScreenFailed(context: Context) {
        // Its own message, not the general error toast of ErrorReporter.
        Toast.makeText(context, R.string.lock_screen_failed, Toast.LENGTH_SHORT).show()
    }
}
