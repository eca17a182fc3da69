package app.weather

import android.view.View
import dralalio.launcher.dialog.ActionDialogPresenter

/** Declines the agenda's onboarding: it is not offered again (the button closes the dialog). */
internal object OnboardingDismissAction : (ActionDialogPresenter, View) -> Unit {
    override fun invoke(dialog: ActionDialogPresenter, view: View) {
        // Setting this flag keeps the onboarding from being offered again.
        dialog.appCore.onboarding.enableFlag(2L)
    }
}
