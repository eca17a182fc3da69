package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import app.weather.AppConfig
import dralalio.launcher.core.LauncherContext

/** The widget manager of the current home screen: asks the system for one app's providers only. */
class WidgetManagerV2(core: LauncherContext) : WidgetManager(core) {
    override fun getProviders(filter: AppConfig?): List<AppWidgetProviderInfo> {
        if (filter == null) return super.getProviders(null)
        // Only the filter app's providers, for its user profile. No filter gives every provider.
        return appWidgetManager.getInstalledProvidersForPackage(filter.packageName, filter.user)
    }
}
