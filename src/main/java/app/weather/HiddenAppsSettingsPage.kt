package app.weather

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication2
import dralalio.launcher.scrollbar.SectionManager

class HiddenAppsSettingsPage(sk: LauncherApplication2)
    : SettingsPage(
    sk = sk,
    href = ScreenConfig.BLACKLIST,
    bannerHeaderRes = arrayOf(9),
    emptyDrawableId = null
) {


    override val editAction = ActionIcon(
        context,
        R.drawable.ic_edit_24dp,
)

    override fun openLauncherSettings(): Boolean {
        launcher.navigation.navigator.navigate(NavAction.LAUNCH_SETTINGS)
        return true
    }

    override fun loadItems(): Boolean {
        val allApps = launcher.state.storage.apps
        val hidden = AppFilter.filter(allApps, ShortcutConfig.load(launcher))

        val builder = SectionManager(launcher, minSizeToGroup = hidden.size)

        builder.addItem(SpacerItem(launcher, launcher.display.spacing))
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
        AppSettings.show(screen, HiddenAppsScreen(launcher))
    }

    override fun refreshItems() {
        super.refreshItems()
        launcher.scrollbar.refresh()
    }

    override val titleState: TitleState get() {
        return TitleState(
            title = context.getText(R.string.category_blacklist),
            badge = 1,
        )
    }

    companion object {
        private fun addAppAndShow(sk: LauncherApplication2, screen: Screen) {
            sk.navigation.clearBackStack()
            AppSettings.show(sk.bannerHelper, screen)
            Analytics.logEvent(sk.appContext, "menu_open_hidden_apps")
        }

        fun showHiddenAppsOrConfirm(sk: LauncherApplication2) {
            if (sk.state.storage.apps.isEmpty()) {
                // with no apps, explain first and open the screen only on confirmation
                sk.dialogManager.show {
                    title(R.string.hide_apps_optimize_app_list)
                    summary(R.string.hide_apps_explanation)
                    neutral(R.string.hide_apps_title) { dialog, _ ->
                        sk.haptics.vibrate(8L)
                        dialog.runAfterDismiss {
                            addAppAndShow(sk, HiddenAppsScreen(sk))
                        }
                    }
                    positive(R.string.button_cancel) { _, _ ->
                        sk.haptics.vibrate(8L)
                    }
                }
            } else {
                addAppAndShow(sk, HiddenAppsSettingsPage(sk))
                sk.haptics.vibrate(8L)
            }
        }
    }
}
