package app.weather

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.ElasticDialog
import dralalio.launcher.notification.NotificationRegistry

/**
 * The popup of an item ([ActionsDialogModel]) at its anchor: the item's notifications and shortcuts, and a button
 * that dismisses all its notifications. It follows the item's notifications while it is open.
 */
class ActionsDialogController(host: DialogHost, model: ActionsDialogModel) :
    ElasticDialog<ActionsDialogModel>(host, model, R.layout.dialog_actions), NotificationRegistry.GroupListener {

    private val dismissAllButton: TextView = getDialogView().findViewById(R.id.button_dismiss_all)
    /**
     * The button shows only while emptyStateVisible is true.
     */
    private val emptyStateObserver = Observer<Boolean> { dismissAllButton.visibility = if (it) View.VISIBLE else View.GONE }

    init {
        // A tap on the container, outside the popup, closes it.
        getContainer().setOnClickListener { requestDismiss() }
        val recyclerView = getDialogView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = model.actionsAdapter
        ItemTouchHelper(SwipeCallback(0, 0, model.actionsAdapter)).attachToRecyclerView(recyclerView)
        dismissAllButton.setOnClickListener(ActionClickListener(model))
        // observeForever has no lifecycle to end it, so the observer is removed in onDismissed.
        model.emptyStateVisible.observeForever(emptyStateObserver)
        // Also removed in onDismissed; until then the helper keeps calling this popup.
        appCore.notificationListenerHelper.addListener(this)
    }

    override fun onShow() {
        super.onShow()
        // The popup was opened without the item's notifications: they are read now
        if (!appCore.notificationListenerHelper.getStatusFor(model.item.config)?.getItems().isNullOrEmpty()) {
            model.onNotificationsChanged(true)
        }
    }

    // The popup stands at its anchor, inside the screen.
    override fun onGlobalLayout() {
        super.onGlobalLayout()
        val dialogView = getDialogView()
        // E.g. root 2000 px and popup 600 px: maxTop is 1400, so an anchor at 1800 places the
        // popup at 1400.
        val maxTop = activity.rootView.height - dialogView.height
        // The lower bound comes last: a popup taller than the root gives a negative maxTop and
        // stands at 0.
        dialogView.y = model.anchor.y.coerceAtMost(maxTop).coerceAtLeast(0).toFloat()
    }

    override fun onGroupChanged(wrapper: AppConfig, removed: Boolean) {
        // Groups of other apps are ignored; AppConfig matches package and user.
        if (wrapper == model.item.config) {
            model.onNotificationsChanged(false)
        }
    }

    override fun onDismissed() {
        model.emptyStateVisible.removeObserver(emptyStateObserver)
        appCore.notificationListenerHelper.removeListener(this)
        // The helper's model is cleared only while it is still this popup's, so that of a newer
        // popup stays.
        if (appCore.shortcutHelper.dialogModel === model) {
            appCore.shortcutHelper.dialogModel = null
        }
    }
}
