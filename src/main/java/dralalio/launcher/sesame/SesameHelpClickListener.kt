/*
 * Learn-more handler that the dialog attaches when the integration's edge is not usable; it opens
 * the integration help article in a custom tab using the dialog's context.
 */
package dralalio.launcher.sesame

import android.view.View
import app.weather.ActionHandler
import app.weather.LambdaBase
import dralalio.launcher.dialog.ActionDialogPresenter
import dralalio.launcher.util.LinkOpener

internal class SesameHelpClickListener(private val dialog: SesameIntegrationDialog) : LambdaBase<Unit>(2),
  ActionHandler<ActionDialogPresenter, View, Unit> {

  override fun invoke(presenter: ActionDialogPresenter, view: View) {
    LinkOpener.openCustomTab(dialog.context, "https://help.vendor.example/article/20-sesame-integration")
  }

}
