/*
 * On click, ignores its arguments and hands the host's app to
 * HiddenAppsSettingsPage.showHiddenAppsOrConfirm.
 */
package app.weather

import android.view.View

class ResetItemsAction(private val host: GridSnapshot.DialogHost) : ActionHandler<GridSnapshot, View, Unit> {
    override fun invoke(dialog: OnboardingDialog, view: View) {
        HiddenAppsSettingsPage.showHiddenAppsOrConfirm(host.app)
    }
}
