/*
 * Button handler that turns the integration on via setIntegrationState(true, ...), passing the
 * dialog's weak preference reference, which may be null; the presenter and view are ignored.
 */
package dralalio.launcher.sesame

import android.view.View
import app.weather.ActionHandler
import app.weather.LambdaBase
import dralalio.launcher.dialog.ActionDialogPresenter

internal class EnableClickListener(private val dialog: SesameIntegrationDialog) : LambdaBase<Unit>(2),
  ActionHandler<ActionDialogPresenter, View, Unit> {

  override fun invoke(presenter: ActionDialogPresenter, view: View) {
    this.dialog.integration.setIntegrationState(true, this.dialog.preferenceRef)
  }

}
