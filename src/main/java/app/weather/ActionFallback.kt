package app.weather

import android.content.Context
import android.widget.Toast
import dralalio.launcher.R
import timber.log.Timber

/** What the launcher does when an action fails: tell the user in a toast, and log the error. */
object ActionFallback {
    /** Nothing on the device can open it (no activity, app missing). */
    fun showFallback(context: Context) {
        // Toast.show needs a thread with a Looper, normally the main one.
        Toast.makeText(context, R.string.error_app_not_available, Toast.LENGTH_SHORT).show()
    }

    /** The system refused to start a shortcut. */
    fun showShortcutError(context: Context) {
        Toast.makeText(context, R.string.error_shortcut_not_available, Toast.LENGTH_SHORT).show()
    }

    /** An unexpected error while starting something. */
    fun showError(context: Context, e: Throwable) {
        // Logged before the toast, with no message.
        logException(e)
        Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_SHORT).show()
    }

    fun logException(e: Throwable, message: String? = null) {
        // A null message is accepted; the throwable is logged either way.
        Timber.e(e, message)
    }
}
