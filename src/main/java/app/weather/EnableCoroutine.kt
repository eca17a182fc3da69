package app.weather

import android.Manifest
import androidx.core.content.edit
import dralalio.launcher.dialog.ActionDialogPresenter
import kotlinx.coroutines.CoroutineScope

/**
 * Turns the events at a glance on: saves the setting, marks the calendar's Pro onboarding as done and asks for
 * the calendar permission (without it the GRANT_CALENDAR_PERMISSION tip asks again), then closes the dialog.
 */
internal class EnableCoroutine(
    val handler: HomeEventsDialogBuilder.EnableClickHandler,
    val dialog: ActionDialogPresenter
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val launcher = handler.builder.manager.launcher
        // The setting is saved before the permission is asked for, so it stays on even if the
        // permission is refused.
        launcher.prefs.edit {
            putBoolean("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", true)
        }
        launcher.onboarding.enableFlag(1L)
        launcher.permissionManager.requestPermission(Manifest.permission.READ_CALENDAR)
        // The dialog closes only after the steps above have run.
        dialog.dismiss()
    }
}
