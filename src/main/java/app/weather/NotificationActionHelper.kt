package app.weather

import android.app.Notification
import android.os.Build
import dralalio.launcher.notification.NotificationAction

/** Names notification actions for the analytics. */
object NotificationActionHelper {
    /** The event of [action] by what it does (reply, mark as read, ...); null when it doesn't say. */
    fun actionName(action: NotificationAction): String? {
        // semanticAction exists only from Android P (API 28), so earlier versions never name an
        // event.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null
        // No underlying Notification.Action, or a semantic action not listed here, gives null.
        return when (action.action?.semanticAction) {
            Notification.Action.SEMANTIC_ACTION_REPLY -> "notif_action_reply"
            Notification.Action.SEMANTIC_ACTION_MARK_AS_READ -> "notif_action_mark_as_read"
            Notification.Action.SEMANTIC_ACTION_DELETE -> "notif_action_delete"
            Notification.Action.SEMANTIC_ACTION_ARCHIVE -> "notif_action_archive"
            Notification.Action.SEMANTIC_ACTION_MUTE -> "notif_action_mute"
            Notification.Action.SEMANTIC_ACTION_CALL -> "notif_action_call"
            else -> null
        }
    }
}
