package app.weather

import android.view.View
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.ShareActions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A row of an app's popup under its shortcuts: one of the app's options ([titleRes], with [iconRes]). A tap closes
 * the popup ([ActionsDialogModel], handed to [action]) and runs [action].
 */
class AppOptionItem(
    launcher: LauncherContext,
    private val iconRes: Int,
    private val titleRes: Int,
    private val action: (View, ActionsDialogModel) -> Unit,
) : ListItem(launcher, 9) {

    override fun onBind(holder: HomeTileAdapter.TileViewHolder) {
        if (holder !is ActionEntry) return
        holder.recordItem = null
        holder.titleView.setText(titleRes)
        holder.tryBindIcon(ContextCompat.getDrawable(context, iconRes)?.mutate()?.apply { setTint(holder.titleView.currentTextColor) })
    }

    override fun onClick(holder: HomeTileAdapter.TileViewHolder, view: View) {
        val model = launcher.shortcutHelper.dialogModel ?: return
        launcher.shortcutHelper.hideShortcuts()
        action(view, model)
    }

    companion object {
        /** The option rows of [record]'s popup: an app's icon, swipe action, hiding, details and removal. */
        fun rowsFor(launcher: LauncherContext, record: AppUsageRecord): List<ListItem> {
            if (record !is AppShortcut) return emptyList()
            val callbacks = object : DialogCallbacks {
                override fun dialog(): LauncherContext = launcher
                override val scope: CoroutineScope get() = launcher
                override fun refresh() = launcher.shortcutHelper.refresh()
            }
            return listOf(
                AppOptionItem(launcher, R.drawable.ic_edit_24dp, R.string.app_options_edit_icon) { _, _ ->
                    launcher.launch {
                        record.customIcon = withContext(Dispatchers.IO) {
                            launcher.iconManager.loadCustomIconSource(launcher, record.iconRecord) != null
                        }
                        launcher.iconPackHelper.showChooser(record)
                    }
                },
                AppOptionItem(launcher, R.drawable.ic_drag_indicator_24dp, R.string.app_options_edit_swipe_actions) { view, model ->
                    SwipeClickListener(callbacks, record, model).onClick(view)
                },
                AppOptionItem(launcher, R.drawable.ic_clean_up_24dp, R.string.app_options_blacklist_add) { _, _ ->
                    ShareActions.showBlacklistDialog(launcher, record)
                },
                AppOptionItem(launcher, R.drawable.ic_info_24dp, R.string.app_options_app_info) { view, _ ->
                    launcher.shortcutHost.startAppDetails(record.componentInfo, view.screenRect, null)
                },
                AppOptionItem(launcher, R.drawable.ic_delete_24dp, R.string.app_options_uninstall) { _, _ ->
                    record.uninstall(launcher)
                },
            )
        }
    }
}
