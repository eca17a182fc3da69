package app.weather

import dralalio.launcher.core.LauncherApplication2

class LeisurePage(app: LauncherApplication2) : BaseItemPage(app, ScreenConfig.LEISURE, app.settings.preferences.groups, true) {
    override fun consumeInitialUpdate(): Boolean {
        app.router.navigator.openScreen(SettingsAction.LAUNCH_SETTINGS)
        return true
    }

    override fun onSelectionChanged(selection: List<AppUsageRecord>) {
        app.settings.preferences.toolbarIcon(selection)
        app.bannerHelper.initialized()
    }
}
