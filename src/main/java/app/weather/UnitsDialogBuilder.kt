/*
 * Fills a units selection sheet with two radio options, true for metric and false for imperial. It
 * preselects the current setting and passes the chosen value to UnitsPreferenceSaver, which reads
 * metric and the manager from this builder.
 */
package app.weather

import dralalio.launcher.R
import dralalio.launcher.dialog.SelectionSheet

internal class UnitsDialogBuilder(
  val manager: WeatherManager,
  val metric: Boolean
) : (SelectionSheet<Boolean>.Builder) -> Unit {

  override fun invoke(dialog: SelectionSheet<Boolean>.Builder) {
    manager.run {
      dialog.setTitle(R.string.pref_weather_units)
      dialog.addRadioButton(true, R.string.weather_unit_metric)
      dialog.addRadioButton(false, R.string.weather_unit_imperial)
      // Marks the option that matches the current setting.
      dialog.updateSelection(metric)
      // The saver requires exactly one selected value.
      dialog.onSelectionComplete(
          singleSelection = true, listener = UnitsPreferenceSaver(this@UnitsDialogBuilder)
      )
    }
  }
}
