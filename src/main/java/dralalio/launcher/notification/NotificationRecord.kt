package dralalio.launcher.notification

import android.app.Notification
import android.os.UserHandle

/** A notification that was removed, as the notification history lists it. */
class NotificationRecord(val packageName: String, val user: UserHandle?, val time: Long, val title: CharSequence?) {
    constructor(item: NotificationItem) : this(
        item.wrapper.packageName,
        item.wrapper.user,
        item.removalTime ?: System.currentTimeMillis(),
        item.extras.getCharSequence(Notification.EXTRA_TITLE),
    )
}
