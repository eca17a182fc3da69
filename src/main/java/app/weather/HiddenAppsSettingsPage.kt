package app.weather

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.SectionManager
import dralalio.launcher.util.LauncherUtil

class HiddenAppsSettingsPage(launcher: LauncherContext)
    : SettingsPage(
    sk = launcher,
    href = ScreenConfig.BLACKLIST,
    bannerHeaderRes = arrayOf(9),
    emptyDrawableId = null
) {


    override val editAction = TintedDrawable(
        context,
        R.drawable.ic_edit_24dp,
)

    override fun loadItems(): Boolean {
        val allApps = launcher.homeGrid.getItems()
        val hidden = launcher.categories.getHidden().getItems().filter { it in allApps }

        val builder = SectionManager(launcher, hidden.size)

        builder.addItem(SpacerItem(launcher, launcher.insetsHelper.toolbarHeight()))
        builder.addItem(CategoryItem(launcher, R.string.category_blacklist))

        for (app in hidden) {
            builder.addItem(TouchBoundsItem(launcher, app))
        }

        setItems(builder.items)
        setSections(builder.sectionsIfReady)

        return true
    }

    override fun onClick(view: View) {
        super.onClick(view)
        launcher.screens.navigateTo(HiddenAppsScreen(launcher))
    }

    override fun refreshItems() {
        super.refreshItems()
        launcher.scrollbar.onSectionsUpdated(this)
    }

    override val titleState: TitleState get() {
        return TitleState(
            title = context.getText(R.string.category_blacklist),
            badge = 1,
        )
    }

    companion object {
        fun openLauncherSettings(launcher: LauncherContext) = launcher.homeEvents.dispatch(ActionEvent.LAUNCH_SETTINGS)

        private fun showScreen(launcher: LauncherContext, screen: Screen) {
            launcher.screens.showHome()
            launcher.screens.navigateTo(screen)
            launcher.eventLogger.logEvent("menu_open_hidden_apps")
        }

        fun showHiddenAppsOrConfirm(launcher: LauncherContext) {
            if (launcher.categories.getHidden().getItems().isEmpty()) {
                // with no apps, explain first and open the screen only on confirmation
                launcher.dialogManager.show {
                    setTitleRes(R.string.hide_apps_optimize_app_list)
                    setMessageRes(R.string.hide_apps_explanation)
                    setNeutralButton(R.string.hide_apps_title) { dialog, _ ->
                        with(LauncherUtil) { launcher.appContext.vibrate() }
                        dialog.runAfterDismiss {
                            showScreen(launcher, HiddenAppsScreen(launcher))
                        }
                    }
                    setPositiveButtonRes(R.string.button_cancel) { _, _ ->
                        with(LauncherUtil) { launcher.appContext.vibrate() }
                    }
                }
            } else {
                showScreen(launcher, HiddenAppsSettingsPage(launcher))
                with(LauncherUtil) { launcher.appContext.vibrate() }
            }
        }
    }
}
