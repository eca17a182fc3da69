/*
 * Click handler for a dialog button that opens the lock-screen help article in a custom tab, using
 * the presenter's context; the clicked View is ignored.
 */
package dralalio.launcher.lock_screen

import android.view.View
import dralalio.launcher.dialog.ActionDialogPresenter
import dralalio.launcher.util.LinkOpener

object HelpClickListener : (ActionDialogPresenter, View) -> Unit {

    override operator fun invoke(presenter: ActionDialogPresenter, v: View) {
        LinkOpener.openCustomTab(
            context = presenter.context,
            url = "https://help.homescreen.example/article/73-lock-screen-on-older-android-versions"
        )
    }
}
