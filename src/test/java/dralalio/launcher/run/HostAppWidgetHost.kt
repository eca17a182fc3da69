package dralalio.launcher.run

import android.app.Activity
import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetHost

/**
 * The host's widget service: as the system does, it starts a widget's configure activity for the launcher's result
 * (Robolectric's own shadow has no widget service behind it and cannot).
 */
@Implements(AppWidgetHost::class)
class HostAppWidgetHost : ShadowAppWidgetHost() {
    @Implementation
    protected fun startAppWidgetConfigureActivityForResult(activity: Activity, appWidgetId: Int, intentFlags: Int, requestCode: Int, options: Bundle?) {
        // With no widget info or no configure component, this throws what a caller would see with
        // no activity to start.
        val configure = AppWidgetManager.getInstance(activity).getAppWidgetInfo(appWidgetId)?.configure
            ?: throw ActivityNotFoundException("Widget $appWidgetId has no configure activity")
        // The same action and id extra as the system's configure intent, so the activity reads the
        // id as usual.
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(configure)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId).addFlags(intentFlags)
        activity.startActivityForResult(intent, requestCode, options)
    }
}
