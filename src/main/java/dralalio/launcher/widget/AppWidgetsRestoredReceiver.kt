/*
 * Checks whether an incoming broadcast carries the app-widget host restored action and takes no
 * further step.
 */
package dralalio.launcher.widget

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AppWidgetsRestoredReceiver : BroadcastReceiver() {

	/**
	 * Silences lint's newer-API warning for this method.
	 */
	@SuppressLint("NewApi")
	override fun onReceive(context: Context, intent: Intent) {
		if (AppWidgetManager.ACTION_APPWIDGET_HOST_RESTORED == intent.action) {

		}
	}
}
