/*
 * Dialog factory that returns a new AlphabetOnboardingDialog on each call, passing the host first
 * and the config second, the reverse of invoke's order.
 */
package app.weather

import dralalio.launcher.dialog.DialogConfig
import dralalio.launcher.dialog.DialogController
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.DialogModel

object ItemListFactory : ActionHandler<DialogConfig, DialogHost, DialogController<out DialogModel>> {
    override fun invoke(config: DialogConfig, host: DialogHost) = AlphabetOnboardingDialog(host, config)
}
