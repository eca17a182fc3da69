/*
 * The model behind an anchored dialog that lists actions and notifications for one app record.
 * Construction puts the first notifications into the adapter, derives the selected notification
 * and the empty-state flag, then asks the repository to refresh that app's queue. Later changes
 * come through onNotificationsChanged, which runs at once or after a 400 ms debounce held in job.
 * Both paths go through updateExpandedContent, where pendingExpand (set only by
 * expandNotification) decides between loading an expanded variant of the selection and refetching
 * the whole list. onShow cancels any pending debounce and registers this model with the shortcut
 * helper.
 */
package app.weather

import android.graphics.Point
import androidx.lifecycle.MutableLiveData
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.DialogController
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.DialogModel
import dralalio.launcher.notification.NotificationListItem
import dralalio.launcher.notification.NotificationSelection
import dralalio.launcher.util.FeatureFlags
import common.ErrorReporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ActionsDialogModel(
    val core: LauncherContext,
    val item: AppUsageRecord,
    val anchor: Point,
    notifications: List<NotificationListItem>,
    items: List<ListItem>,
) : DialogModel() {

    companion object

    private var pendingExpand = false
    private var job: Job? = null
    val actionsAdapter = ActionsAdapter(core, items)
    private val shortcutHelper = core.shortcutHelper
    private val notificationRepository = core.notificationListenerHelper
    val emptyStateVisible = MutableLiveData<Boolean>(false)
    var selectedNotification = MutableLiveData<NotificationSelection>()
        private set

    init {
        // Component mode lets updateExpandedContent hide the shortcuts when a refetch returns no
        // notifications.
        if (item is AppShortcut) {
            actionsAdapter.enableComponentMode()
        }
        updateNotifications(notifications)
        loadNotifications()
    }

    private fun updateNotifications(list: List<NotificationListItem>) {
            actionsAdapter.setNotifications(list)
            val supported = isSupportedPlatform()
            // Because isSupportedPlatform returns false, seekBar is false here, so a selection
            // comes only from a single-item list.
            val seekBar = supported && list.isNotEmpty()

            // With one notification, its presenter's selection is used. With three notifications
            // and no seek bar, the selection is cleared to null.
            val selection = if (list.size == 1 || seekBar) {
                list.first().presenter.selection
            } else {
                null
            }

            setSelectedNotification(selection, !seekBar)

            // The empty-state flag is true only when at least one entry is dismissible and the
            // device is not a tablet.
            val visible = if (list.any { it.entry.isDismissible }) {
                !DeviceFlags.isTablet()
            } else {
                false
            }
            emptyStateVisible.value = visible

            if (!FeatureFlags.CLEANUP_ENABLED) {
                core.notificationListenerHelper.handleNotificationRemoved(item.config)
            }
    }

    private fun loadNotifications() {
        // Errors are reported instead of thrown, because this runs from init and from the
        // debounced job.
        try {
            val queue = notificationRepository.getStatusFor(item.config)
            queue?.refreshItems()
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    private fun updateExpandedContent() {
        // An expand request looks for a similar item to the selection, builds its state on the IO
        // dispatcher, and inserts a presenter for it at the UI side. If there is no selection or
        // no similar item, the shortcuts are hidden.
        if (pendingExpand) {
            val selection = selectedNotification.value
            if (selection != null) {
                val similar = notificationRepository.findSimilarItem(selection.item)
                if (similar != null) {
                    core.launch {
                        val expandedContent = withContext(Dispatchers.IO) {
                            similar.getOrCreateState()
                        }
                        val expandedSelection = expandedContent.selection
                        val expanded = if (expandedSelection != null) {
                            val presenter = NotificationListItem(
                                core,
                                similar,
                                expandedContent,
                                -1,
                                true,
                                true
                            )
                            actionsAdapter.insertItem(presenter)
                            emptyStateVisible.value = false
                            expandedSelection
                        } else {
                            null
                        }

                        setSelectedNotification(expanded, false)
                    }
                    // The return skips the hideShortcuts call below, because the launched
                    // coroutine now handles the result.
                    return
                }
            }
            core.shortcutHelper.hideShortcuts()
        } else {
            core.launch {
                val list = notificationRepository.fetchNotifications(core, item.config)
                // In component mode an empty refetch closes the shortcuts instead of showing an
                // empty list.
                if (list.isEmpty() && actionsAdapter.isComponentMode()) {
                    core.shortcutHelper.hideShortcuts()
                } else {
                    updateNotifications(list)
                }
            }
        }
    }

    private fun setSelectedNotification(
        selection: NotificationSelection?,
        refresh: Boolean,
    ) {
        // The staleness check runs before the new selection is published.
        if (refresh) {
            refreshIfStale()
        }

        selectedNotification.value = selection
    }

    private fun refreshIfStale() {
        val recent = shortcutHelper.lastUsage()
        // No last usage counts as recent. Usage within 600000 ms counts as recent, so one 11
        // minutes old does not.
        val recentTime = recent == null || System.currentTimeMillis() - recent.time < 600000L
        // This is true only when a last usage exists, the item is an AppShortcut, and the packages
        // match.
        val recentPackage = if (recent == null || !(item is AppShortcut) || recent.packageName != item.componentInfo.packageName) {
            false
        } else {
            true
        }

        // The helper refreshes unless the last usage is both recent and for this package.
        if (!recentTime || !recentPackage) {
            shortcutHelper.refresh()
        }
    }

    override fun createController(host: DialogHost): DialogController<*> = ActionsDialogController(host, this)

    override fun onShow() {
        // This drops a debounced update that is still waiting from before the dialog was shown.
        job?.cancel()
        core.shortcutHelper.dialogModel = this
        super.onShow()
    }

    fun isPendingExpanded(): Boolean {
        return selectedNotification.value != null && pendingExpand
    }

    /**
     * The expansion is refused, returning false, while a selection already exists.
     */
    fun expandNotification(selection: NotificationSelection): Boolean {
        return if (selectedNotification.value != null) {
            false
        } else {
            pendingExpand = true
            setSelectedNotification(selection, true)
            updateExpandedContent()
            true
        }
    }

    fun dismissAll() {
        val status = notificationRepository.getStatusFor(item.config)
        if (status != null) {
            val items = status.getItems()
            if (items != null) {
                // The loop goes over a copy, so dismissals that change the live list do not
                // disturb the iteration.
                for (notification in ArrayList(items)) {
                    notification.canDismiss(core, false)
                }
            }
        }
    }

    fun onNotificationsChanged(
        immediate: Boolean,
    ) {
        // Cancelling first collapses rapid calls. Non-immediate calls at 0 ms and 300 ms give a
        // single update at about 700 ms.
        job?.cancel()

        if (immediate) {
            updateExpandedContent()
            loadNotifications()
        } else {
            job = core.launch {
                delay(400L)
                updateExpandedContent()
                loadNotifications()
                // Clearing job marks that no debounce is pending.
                job = null
            }
        }
    }

    private fun isSupportedPlatform(): Boolean {
        return false
    }
}
