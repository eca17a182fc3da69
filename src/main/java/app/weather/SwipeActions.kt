package app.weather

import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.SelectionSheet
import kotlinx.coroutines.CoroutineScope

/** The popup an item's swipe action is edited from ([SwipeClickListener]): the launcher, its scope, its refresh. */
interface DialogCallbacks {
    fun dialog(): LauncherContext

    val scope: CoroutineScope

    /** The popup shows its rows anew. */
    fun refresh()
}

/** What a swipe on an app's tile opens: one of the items of its popup ([list]); [picked] is the key of the one saved. */
class SwipeAction(private val items: List<AppUsageRecord>, val picked: Int) {
    fun list(): List<AppUsageRecord> = items

    companion object {
        fun key(record: AppUsageRecord) = "dralalio.launcher.key.SWIPE_ACTION_${record.iconRecord.key}"
    }
}

/** The sheet that picks which item of [action] a swipe on [record] opens; the pick is saved. */
class SwipeEditRequest(core: LauncherContext, record: AppUsageRecord, action: SwipeAction) :
    SelectionSheet<AppUsageRecord>(core, {
        setTitle(R.string.app_options_edit_swipe_actions)
        for (item in action.list()) {
            addRadioButton(item, title = item.label, checked = item.iconRecord.key == action.picked)
        }
        onSingleSelectionComplete(singleSelection = true) { item ->
            core.prefs.edit { putInt(SwipeAction.key(record), item.iconRecord.key) }
        }
    })
