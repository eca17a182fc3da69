package app.weather

import android.app.Activity

/** Ends a Tasker / Locale plug-in edit: the automation app gets no new setting and keeps the one it had. */
class RefreshAction : ScreenEvent {
    override fun onFinish(activity: Activity) {
        // RESULT_CANCELED tells the plug-in host to keep the setting it had.
        activity.setResult(Activity.RESULT_CANCELED)
    }
}
