package app.weather

import android.view.View
import dralalio.launcher.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SwipeClickListener(
    private val host: DialogCallbacks,
    private val record: AppUsageRecord,
    private val model: ActionsDialogModel
) : View.OnClickListener {

    private val DIALOG get() = host.dialog()

    override fun onClick(v: View) {
        host.scope.launch {
            val action = withContext(Dispatchers.IO) { DIALOG.shortcutManager.loadSwipeAction(record, true) }
            require(action != null)
            val checked = DIALOG.settings().swipe().isEnabled()
            if (checked && action.list().isNotEmpty()) {
                val request = SwipeEditRequest(DIALOG, record, action)
                DIALOG.dialogManager.submit(request, false)
                host.refresh()
            } else {
                // Swipe actions are disabled or none are set yet: explain them in a dialog first
                host.dialog().appContext.show {
                    setTitleRes(R.string.app_options_edit_swipe_actions)
                    setMessageEnabled()
                    setSummaryRes(R.string.app_options_edit_swipe_actions_summary)
                    if (checked) {
                        setPositiveButton(R.string.button_okay) { presenter, _ ->
                            val request = SwipeEditRequest(presenter.appCore, record, action)
                            presenter.appCore.dialogManager.submit(request, false)
                        }
                    } else {
                        setPositiveAction(DIALOG.settings())
                    }
                    setCancelButton { presenter, _ ->
                        presenter.appCore.shortcutHelper.setSummary(model)
                    }
                    setCheckedChangeAction { presenter, isChecked ->
                        if (!isChecked)
                            presenter.appCore.shortcutHelper.setSummary(model)
                    }
                }
            }
        }
    }

}
