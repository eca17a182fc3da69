package dralalio.launcher.notification

import android.content.ComponentName
import android.content.Context
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.os.Process
import android.os.UserHandle
import app.weather.AppConfig

/**
 * Pairs an active media session with a media-style notification from the same package, and reports
 * the current pairing to at most one listener.
 */
class ActiveMediaTracker(private val notificationListener: NotificationListener) {

    interface ControllerListener {
        /**
         * Called when the active [MediaController] changes.
         *
         * @param selection The newly selected controller, or `null` if the selection was cleared
         *   (no active sessions, or the active notification disappeared).
         */
        fun onSelectedChanged(selection: ActiveController?)
    }

    /**
     * Tuple pairing the selected [MediaController] with:
     *
     * @property notification: The matching notification in the queue.
     * @property serial: A counter incremented by the tracker whenever a controller is newly selected.
     */
    class ActiveController(val controller: MediaController, val serial: Int, val notification: NotificationItem)

    private val componentName = ComponentName(
        notificationListener.packageName,
        notificationListener.javaClass.name,
    )
    private val sessionManager = notificationListener.getSystemService(Context.MEDIA_SESSION_SERVICE)
        as MediaSessionManager?

    // The media-style notification of the current selection.
    private var activeNotification: NotificationItem? = null

    private var controllers: List<MediaController> = emptyList()
    private var serial: Int = 0
    private val userHandle: UserHandle = Process.myUserHandle()

    /** Listener notified when the selection changes. */
    private var listener: ControllerListener? = null

    /** Currently selected [ActiveController], or `null` if none. */
    var selected: ActiveController? = null
        private set

    /** A pending change that happened while the [listener] was absent. */
    private var listenerDirty: Boolean = false

    /**
     * Controllers are tried in list order. The first one whose package group holds a media-style
     * notification wins and gets a fresh serial. If none matches, the selection is cleared.
     */
    private fun selectActiveNotification() {
        for (controller in controllers) {
            val config = AppConfig(controller.packageName, userHandle)
            val queue = notificationListener.getRegistry().getGroup(config) ?: continue
            val firstMediaNotification = queue.getItems().firstOrNull { it.isMediaStyle } ?: continue
            activeNotification = firstMediaNotification
            // The serial is incremented before use, so every new selection carries a value no
            // earlier selection had.
            publish(ActiveController(controller, ++serial, firstMediaNotification))
            return
        }
        // Clear everything if no controllers match.
        activeNotification = null
        publish(null)
    }

    @Suppress("Deprecation")
    private fun registerSessionListener() {
        try {
            sessionManager?.let {
                // Reads the current sessions right away, so a selection exists before the first
                // change callback. Any exception is printed and swallowed, leaving the tracker
                // with no controllers.
                it.addOnActiveSessionsChangedListener(notificationListener, componentName, notificationListener.getHandler())
                updateControllers(it.getActiveSessions(componentName))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns `true` when both lists contains the same controllers, comparing packages and tokens.
     * Used to avoid state churn when the controllers list is actually unchanged.
     */
    private fun sameControllers(
        current: List<MediaController>,
        incoming: List<MediaController>,
    ): Boolean {
        // The comparison depends on order. The same sessions in a new order count as a change,
        // because selection favours earlier controllers.
        if (current.isEmpty() && incoming.isEmpty()) return true
        if (current.size != incoming.size) return false
        for ((index, controller) in current.withIndex()) {
            val next = incoming[index]
            if (controller.packageName != next.packageName
                    || controller.sessionToken != next.sessionToken) {
                return false
            }
        }
        return true
    }

    /**
     * The selection is stored even with no listener. Only the latest value is kept for later
     * delivery, so intermediate values are lost.
     */
    private fun publish(next: ActiveController?) {
        selected = next
        val activeListener = listener
        if (activeListener != null) {
            activeListener.onSelectedChanged(next)
        } else {
            listenerDirty = true
        }
    }

    /** Attaches or detaches the selection listener. Flushes any missed update on attach. */
    fun setListener(newListener: ControllerListener?) {
        listener = newListener
        // A listener attached with no pending change gets no initial callback and must read
        // selected itself.
        if (newListener != null && listenerDirty) {
            newListener.onSelectedChanged(selected)
            listenerDirty = false
        }
    }

    /** Updates the active session controllers and reselects if they changed. */
    fun updateControllers(controllers: List<MediaController>) {
        if (sameControllers(this.controllers, controllers)) {
            return
        }
        this.controllers = controllers
        selectActiveNotification()
    }

    /** Reacts to posted/removed notifications. */
    fun onNotificationChanged(notification: NotificationItem, posted: Boolean) {
        val active = activeNotification
        // Removal matters only for the active notification. Reselecting may choose another
        // controller's notification or clear the selection.
        if (!posted) {
            if (active != null && active.isSameNotification(notification)) {
                activeNotification = null
                selectActiveNotification()
            }
            return
        }

        if (controllers.isEmpty()) {
            return
        }

        // Check if the posted notification is the active media notification for the selected controller.
        if (active != null && notification.isSameItem(active)) {
            activeNotification = notification
            selected?.let {
                publish(ActiveController(it.controller, serial, notification))
            }
            return
        }

        // Check if the posted notification is a media notification that needs to be active.
        if (!notification.isMediaStyle) {
            return
        }
        // Any media-style notification from a controller's package takes over, even while another
        // notification is active.
        for (controller in controllers) {
            if (notification.wrapper.packageName != controller.packageName) {
                continue
            }
            activeNotification = notification
            publish(ActiveController(controller, ++serial, notification))
            return
        }
    }

    fun start() {
        registerSessionListener()
    }

    fun release() {
        // Serial is not reset here. Selections made after a restart still get increasing values.
        sessionManager?.removeOnActiveSessionsChangedListener(notificationListener)
        activeNotification = null
        publish(null)
        controllers = emptyList()
    }
}
