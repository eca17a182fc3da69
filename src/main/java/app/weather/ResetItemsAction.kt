package app.weather

import android.view.View

class ResetItemsAction(private val host: OnboardingDialog.Host) : ActionHandler<OnboardingDialog, View, Unit> {
    override fun invoke(dialog: OnboardingDialog, view: View) {
        host.uiController.itemStore.reset()
    }
}
