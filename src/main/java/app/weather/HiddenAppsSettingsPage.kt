package app.weather

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.SectionManager
import dralalio.launcher.util.LauncherUtil

class HiddenAppsSettingsPage(sk: LauncherContext)
    : SettingsPage(
    sk = sk,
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
        fun openLauncherSettings(sk: LauncherContext) = sk.homeEvents.dispatch(ActionEvent.LAUNCH_SETTINGS)

        private fun addAppAndShow(sk: LauncherContext, screen: Screen) {
            sk.screens.showBanner()
            sk.screens.navigateTo(screen)
            sk.eventLogger.logEvent("menu_open_hidden_apps")
        }

        fun showHiddenAppsOrConfirm(sk: LauncherContext) {
            if (sk.categories.getHidden().getItems().isEmpty()) {
                // with no apps, explain first and open the screen only on confirmation
                sk.dialogManager.show {
                    setTitleRes(R.string.hide_apps_optimize_app_list)
                    setMessageRes(R.string.hide_apps_explanation)
                    setNeutralButton(R.string.hide_apps_title) { dialog, _ ->
                        with(LauncherUtil) { sk.appContext.vibrate() }
                        dialog.runAfterDismiss {
                            addAppAndShow(sk, HiddenAppsScreen(sk))
                        }
                    }
                    setPositiveButtonRes(R.string.button_cancel) { _, _ ->
                        with(LauncherUtil) { sk.appContext.vibrate() }
                    }
                }
            } else {
                addAppAndShow(sk, HiddenAppsSettingsPage(sk))
                with(LauncherUtil) { sk.appContext.vibrate() }
            }
        }
    }
}
