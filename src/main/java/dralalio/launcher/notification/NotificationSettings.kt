package dralalio.launcher.notification

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.edit
import app.weather.AppConfig
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The launcher's side of its notification listener: the notification dots setting and access, the notifications of
 * each app ([getStatusFor]) as the listener reports them, dismissing them, and the history of the removed ones.
 * The launcher list hears of the changes through its [Listener]s.
 */
class NotificationSettings(
    private val core: LauncherContext,
    listener: NotificationRegistry.GroupListener,
) {

    /** Hears that the notifications of an app changed, and that another media session was selected. */
    interface Listener : NotificationRegistry.GroupListener, ActiveMediaTracker.ControllerListener

    /**
     * Starts with the listener passed in, so it hears changes from the start.
     */
    private val groupListeners = arrayListOf(listener)
    private val mediaListeners = ArrayList<ActiveMediaTracker.ControllerListener>()
    private val history = ArrayDeque<NotificationRecord>()
    private var registry: NotificationRegistry? = null

    /** What the notification listener reports, from when it runs. */
    private val callback = object : NotificationListener.NotificationCallback {
        override fun onGroupChanged(wrapper: AppConfig, removed: Boolean) {
            // Iterates a copy, so a listener may add or remove listeners while being told.
            groupListeners.toList().forEach { it.onGroupChanged(wrapper, removed) }
        }

        override fun onSelectedChanged(selection: ActiveMediaTracker.ActiveController?) {
            // Iterated directly: media listeners must not be added during this call.
            mediaListeners.forEach { it.onSelectedChanged(selection) }
        }

        override fun onItemsChanged(list: List<NotificationItem>) {
            for (item in list) {
                // addFirst on each in turn, so the last item of the list ends up first in the
                // history.
                history.addFirst(NotificationRecord(item))
            }
            // The oldest records are dropped so at most 100 are kept.
            while (history.size > HISTORY_SIZE) {
                history.removeLast()
            }
        }

        override fun onRegistryChanged(notificationRegistry: NotificationRegistry?) {
            // With a null registry, lookups fall back to the running listener's registry.
            registry = notificationRegistry
        }
    }

    init {
        // Set at construction, so reports reach this instance from the start.
        NotificationListener.setCallback(callback)
    }

    /** The user granted the launcher notification access (which the media player needs too). */
    val isEnabled: Boolean
        get() = NotificationManagerCompat.getEnabledListenerPackages(core.appContext).contains(core.appContext.packageName)

    /** A log of the notifications shown now, while the listener runs. */
    val notificationLogger: NotificationLogger?
        get() = NotificationListener.getListener()?.let { NotificationLogger(core.appContext, it) }

    /**
     * Off until the user turns dots on.
     */
    fun isDotsEnabled(): Boolean = core.prefs.getBoolean(KEY_NOTIFICATION_DOTS, false)

    fun setDotsEnabled(launcher: LauncherContext, enabled: Boolean) {
        // Writes through the prefs of [launcher], while isDotsEnabled reads those of core.
        launcher.prefs.edit { putBoolean(KEY_NOTIFICATION_DOTS, enabled) }
    }

    fun addListener(listener: NotificationRegistry.GroupListener) {
        groupListeners.add(listener)
    }

    fun removeListener(listener: NotificationRegistry.GroupListener) {
        groupListeners.remove(listener)
    }

    fun addMediaListener(listener: ActiveMediaTracker.ControllerListener) {
        mediaListeners.add(listener)
    }

    /** The notifications of the app [config], null if it has none. */
    fun getStatusFor(config: AppConfig): NotificationQueue? =
        (registry ?: NotificationListener.getListener()?.getRegistry())?.getGroup(config)

    /** The notification of the app that stands for the same one as [item] (its newest version). */
    fun findSimilarItem(item: NotificationItem): NotificationItem? =
        getStatusFor(item.wrapper)?.getItems()?.firstOrNull { it.isSameItem(item) }

    /** The rows of the notifications of [config] for its popup, with the actions found in their texts. */
    suspend fun fetchNotifications(launcher: LauncherContext, config: AppConfig): List<NotificationListItem> {
        // Asks the listener to add the smart actions for this app before its items are read.
        NotificationListener.getListener()?.addCustomSmartActions(config)
        val items = getStatusFor(config)?.getItems()?.filter { it.isShowable() } ?: return emptyList()
        // Presenters are made on the Default dispatcher; the rows then pair them with the items by
        // index.
        val presenters = withContext(Dispatchers.Default) { items.map { it.getOrCreateState() } }
        return items.mapIndexed { i, item -> NotificationListItem(launcher, item, presenters[i], 0, false, false) }
    }

    /** Drops the notifications of [config] that the system no longer shows. */
    fun handleNotificationRemoved(config: AppConfig) {
        // Syncs only while the app still has a group.
        if (getStatusFor(config) != null) {
            NotificationListener.getListener()?.syncActiveNotifications()
        }
    }

    /**
     * False when the listener is not running.
     */
    fun dismiss(item: NotificationItem): Boolean = NotificationListener.getListener()?.cancelBadge(item) ?: false

    /** The removed notifications, newest first. */
    fun history(): List<NotificationRecord> = history.toList()

    companion object {
        private const val KEY_NOTIFICATION_DOTS = "dralalio.launcher.key.NOTIFICATION_DOTS"
        private const val HISTORY_SIZE = 100
    }
}
