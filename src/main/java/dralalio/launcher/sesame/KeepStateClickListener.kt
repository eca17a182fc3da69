/*
 * Handler for the keep-disabled button that branches on the dialog's edgeUsable flag: if it is
 * true, it sets permissionSeen and shows the permission prompt; otherwise it sets
 * promotionDismissed and shows the promotion.
 */
package dralalio.launcher.sesame

import android.view.View
import app.weather.ActionHandler
import app.weather.LambdaBase
import dralalio.launcher.dialog.ActionDialogPresenter

internal class KeepStateClickListener(private val dialog: SesameIntegrationDialog) : LambdaBase<Unit>(2),
  ActionHandler<ActionDialogPresenter, View, Unit> {

  override fun invoke(presenter: ActionDialogPresenter, view: View) {
    if (this.dialog.edgeUsable) {
      this.dialog.integration.permissionSeen = true
      this.dialog.integration.showPermissionPrompt()
      return
    }
    this.dialog.integration.promotionDismissed = true
    this.dialog.integration.showPromotion()
  }

}
