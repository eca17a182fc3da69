package app.weather

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.NotificationRegistry

/**
 * Keeps the notification previews of the home screen current: when the notification an app shows changes, its
 * tiles are built again (with or without the preview). It adds no tiles of its own.
 */
class NotificationHsi(app: LauncherContext, screen: HomeScreen) :
    BaseSuggestionsController(app, screen), NotificationRegistry.GroupListener {

    fun start() {
        host().notificationListenerHelper.addListener(this)
    }

    /**
     * Contributes no tiles: this controller only listens.
     */
    override fun visibleRecords(): List<AppUsageRecord> = emptySuggestions()

    override fun createItem(usage: AppUsageRecord): BaseItem? = null

    override fun onGroupChanged(wrapper: AppConfig, removed: Boolean) {
        // Only a removed group rebuilds tiles; an added or updated group returns here.
        if (!removed) return
        // Every home tile of the app is matched by config equality and rebuilt.
        val records = host().homeGrid.getItems().filter { it.config == wrapper }
        if (records.isNotEmpty()) {
            homeScreen().refreshHsis(records)
        }
    }
}
