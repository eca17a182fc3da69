/*
 * Wraps one notification action, either a platform Notification.Action or a RemoteActionCompat,
 * into a single value holding a label, an optional icon and the PendingIntent to fire. The private
 * constructor means every instance comes from one of the three companion factories, which differ
 * in whether a title is required and whether an icon is loaded through a Context.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.app.RemoteActionCompat

/**
 * An action supported by a notification - one of
 * - [android.app.Notification.Action]
 * - [androidx.core.app.RemoteActionCompat]
 */
class NotificationAction private constructor(
        val action: Notification.Action?, val label: CharSequence?, val icon: Drawable?,
        val intent: PendingIntent?) {

    companion object {
        fun fromAction(action: Notification.Action): NotificationAction? {
            // Returns null when the action has no title, so callers drop untitled actions; the
            // icon is never loaded on this path.
            return action.title?.let { NotificationAction(action, it, null, action.actionIntent) }
        }

        fun fromActionWithContext(action: Notification.Action, context: Context?): NotificationAction {
            // Unlike fromAction, untitled actions are kept, and an icon is loaded only when the
            // action has one.
            return NotificationAction(action, action.title, action.getIcon()?.loadDrawable(context),
                    action.actionIntent)
        }

        fun fromRemoteAction(compat: RemoteActionCompat, context: Context): NotificationAction {
            val icon = try {
                compat.icon.loadDrawable(context)
            } catch (r: NullPointerException) {
                // the icon may fail to load
                null
            }
            // A BitmapDrawable with a null bitmap counts as a missing icon, so callers see either
            // null or a drawable with a bitmap.
            val finalIcon = if (icon == null || icon is BitmapDrawable && icon.bitmap == null)
                null
            else
                icon
            // The action field stays null because no platform Notification.Action backs a remote
            // action.
            return NotificationAction(null, compat.title, finalIcon, compat.actionIntent)
        }
    }
}
