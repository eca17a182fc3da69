package dralalio.launcher.notification

import app.weather.BaseItem
import app.weather.ListItem
import dralalio.launcher.core.LauncherContext

/**
 * Puts the notifications on the home screen's tiles: the tile of an app that has a notification to show becomes
 * its preview ([ChildNotificationItem]); and tells the home screen which media session is playing.
 */
class HsiFactory(private val settings: NotificationSettings) : ActiveMediaTracker.ControllerListener {

    interface Listener {
        fun onMediaControllerChanged(controller: ActiveMediaTracker.ActiveController?)
    }

    private val observers = ArrayList<Listener>()

    init {
        // Never unregistered from settings, so it hears media changes for as long as settings
        // keeps it.
        settings.addMediaListener(this)
    }

    fun registerObserver(listener: Listener) {
        observers.add(listener)
    }

    fun unregisterObserver(listener: Listener) {
        observers.remove(listener)
    }

    /** The tile of [item]: its notification preview if its app has a notification to show, else the item. */
    fun createHsi(launcher: LauncherContext, item: BaseItem): ListItem {
        // No group for the app, or a group with nothing current, leaves the tile as the item
        // itself.
        val notification = settings.getStatusFor(item.getItem().config)?.current ?: return item
        return ChildNotificationItem(launcher, item, notification)
    }

    override fun onSelectedChanged(selection: ActiveMediaTracker.ActiveController?) {
        // Observers are called in registration order; the list is iterated directly, so none may
        // register or unregister during this call.
        observers.forEach { it.onMediaControllerChanged(selection) }
    }
}
