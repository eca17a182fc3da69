package dralalio.launcher.ui

import android.content.Intent
import android.graphics.Rect

/** Where the window of the app the user leaves closes to: the bounds that come with the home intent. */
class CloseAppInfo(val bounds: Rect) {
    companion object {
        /**
         * The rectangle is copied, so a later change to the intent's bounds does not move the
         * target. The result is null when the intent carries no bounds.
         */
        fun fromIntent(intent: Intent): CloseAppInfo? = intent.sourceBounds?.let { CloseAppInfo(Rect(it)) }
    }
}
