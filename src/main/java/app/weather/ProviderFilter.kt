package app.weather

import android.appwidget.AppWidgetProviderInfo
import android.os.Build

/** Which widget providers the widget list leaves out. */
object ProviderFilter {
    /** Widgets for the lock screen or search box only, and those their app hides from pickers. */
    fun isHidden(info: AppWidgetProviderInfo): Boolean {
        // A provider that can't be placed on a home screen is hidden, whatever else it allows.
        if (info.widgetCategory and AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN == 0) return true
        // widgetFeatures exists only from Android P; before it, this flag hides nothing.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
            info.widgetFeatures and AppWidgetProviderInfo.WIDGET_FEATURE_HIDE_FROM_PICKER != 0
    }
}
