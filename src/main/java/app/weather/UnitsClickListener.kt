/*
 * Forwards each click to the weather manager's unit picker, reaching the manager through the
 * binder's dialogs.
 */
package app.weather

import android.view.View
import dralalio.launcher.dialog.ActionDialogPresenter

/** Click listener for the metric/imperial toggle. */
internal class UnitsClickListener (private val binder: WeatherDialogBinder, presenter: ActionDialogPresenter) : View.OnClickListener {
  override fun onClick(view: View) {
    binder.dialogs.manager.showUnitPicker()
  }
}
