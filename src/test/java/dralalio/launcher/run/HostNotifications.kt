package dralalio.launcher.run

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Process
import android.provider.Settings
import android.service.notification.NotificationListenerService
import android.service.notification.NotificationListenerService.Ranking
import android.service.notification.NotificationListenerService.RankingMap
import android.service.notification.StatusBarNotification
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The host's notification service and media sessions: grants the launcher notification access and binds its listener
 * as the system does, then posts and removes other apps' notifications with their ranking (a channel, its importance
 * and badge), and makes media sessions active.
 */
class HostNotifications(private val app: Application) {
    /**
     * Null until access() is called; notify and remove return false while it is null.
     */
    private var listener: NotificationListenerService? = null
    /**
     * Keyed by the caller's key, in posting order; that order gives each notification's rank.
     */
    private val posted = LinkedHashMap<String, StatusBarNotification>()
    /**
     * Serves as both the notification id and the PendingIntent's request code.
     */
    private var nextId = 1

    /** Grants notification access to the launcher's listener service (from its manifest) and connects it. */
    fun access(): ComponentName {
        // single() throws unless the manifest declares exactly one listener service.
        val service = app.packageManager.queryIntentServices(
            Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.packageName), 0,
        ).single().serviceInfo
        val component = ComponentName(service.packageName, service.name)
        // Both the secure setting and the shadow's grant are set, so either way of checking access
        // sees it.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", component.flattenToString())
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationListenerAccessGranted(component, true)
        // A repeated call grants access again but keeps the listener, so it is created and
        // connected only once.
        if (listener == null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(service.name) as Class<NotificationListenerService>
            listener = Robolectric.buildService(type).create().get().also { it.onListenerConnected() }
        }
        return component
    }

    /** Posts a notification of [packageName] under [key]; false while the launcher has no access. */
    fun notify(packageName: String, key: String, title: String, text: String, media: Boolean): Boolean {
        val listener = listener ?: return false
        val notification = Notification.Builder(app, CHANNEL)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(Icon.createWithBitmap(Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)))
            .apply { if (media) style = Notification.MediaStyle() }
            // As on a phone, a tap opens the app: its launch intent is the content intent
            .setContentIntent(app.packageManager.getLaunchIntentForPackage(packageName)
                ?.let { PendingIntent.getActivity(app, nextId, it, PendingIntent.FLAG_IMMUTABLE) })
            .build()
        // Posting again under the same key keeps the earlier id; a new key takes the next one.
        val sbn = StatusBarNotification(
            packageName, packageName, posted[key]?.id ?: nextId++, key, Process.myUid(), 0, notification,
            Process.myUserHandle(), null, System.currentTimeMillis(),
        )
        posted[key] = sbn
        // Added to the active notifications first, so a listener that asks for them in
        // onNotificationPosted finds this one.
        shadowOf(listener).addActiveNotification(sbn)
        // Rankings are built after posted is updated, so they include this notification.
        listener.onNotificationPosted(sbn, rankings())
        return true
    }

    /** Removes the notification posted under [key]; false if there is none. */
    fun remove(key: String): Boolean {
        val listener = listener ?: return false
        // An unknown key returns false without reaching the listener.
        val sbn = posted.remove(key) ?: return false
        // sbn.key is the StatusBarNotification's own key, not the key it was stored under here.
        listener.cancelNotification(sbn.key)
        // The key was removed from posted above, so the rankings no longer list it.
        listener.onNotificationRemoved(sbn, rankings(), NotificationListenerService.REASON_APP_CANCEL)
        return true
    }

    /** Makes a media session of [packageName] active and playing [title] by [artist]. */
    fun media(packageName: String, title: String, artist: String) {
        // Each call makes a new session whose tag carries the package name.
        val controller = MediaController(app, MediaSession(app, "host-$packageName").sessionToken)
        shadowOf(controller).apply {
            setPackageName(packageName)
            setMetadata(
                MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
                    .build()
            )
            setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0L, 1f).build())
        }
        shadowOf(app.getSystemService(MediaSessionManager::class.java)).addController(controller)
    }

    /** The ranking of every posted notification: the default channel, shown with a badge. */
    private fun rankings(): RankingMap {
        // Badges come from the channel: every notification shares it, with badges shown.
        val channel = NotificationChannel(CHANNEL, "Default", NotificationManager.IMPORTANCE_DEFAULT).apply { setShowBadge(true) }
        // rank is the position in posting order: the first notification posted has rank 0.
        val rankings = posted.values.mapIndexed { rank, sbn ->
            Ranking().apply {
                // The arguments are positional and must match populate's parameters on the SDK the
                // tests run. Only the key and rank differ between notifications.
                populate(
                    sbn.key, rank, true, Ranking.VISIBILITY_NO_OVERRIDE, 0, channel.importance, null, null, channel,
                    null, null, true, Ranking.USER_SENTIMENT_NEUTRAL, false, 0L, false, null, null, false, false, false,
                    null, 0, false, NotificationManager.IMPORTANCE_UNSPECIFIED, false,
                )
            }
        }
        return RankingMap(rankings.toTypedArray())
    }

    companion object {
        /**
         * The channel the notifications are built with and the rankings report.
         */
        private const val CHANNEL = "default"
    }
}
