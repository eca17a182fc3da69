package dralalio.launcher.widget

import android.app.Activity
import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialog

/**
 * Asks before the widget of [request] takes the place of the home screen's widget; on yes the manager adds it
 * (WidgetManager's request 5399).
 */
fun WidgetAllocationVerifyDialog(request: WidgetManager.PendingRequest, manager: WidgetManager, activity: Activity) =
    ActionDialog(activity, false) {
        setTitleRes(R.string.widget_replace_title)
        setMessageRes(R.string.widget_replace_message)
        // Repeats the pending request with allocateIfNeeded false, since the user has already
        // answered.
        setPositiveButtonRes(R.string.widget_replace) { _, _ ->
            manager.requestCreateWidget(
                request.providerInfo, request.feed, request.configurable,
                allocateIfNeeded = false, listener = request.listener, activity = activity
            )
        }
        // Dismissing the dialog calls nothing, so the home screen's widget stays as it is.
        cancelable()
    }
