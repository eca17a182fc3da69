package dralalio.launcher.notification

/** The notification that an app's popup shows expanded, with its picture and all its actions. */
class NotificationSelection(val item: NotificationItem)
