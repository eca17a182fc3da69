/*
 * Saves the chosen unit system to the manager's preferences only when it differs from the value
 * the dialog opened with.
 */
package app.weather

import androidx.core.content.edit

internal class UnitsPreferenceSaver(
  private val builder: UnitsDialogBuilder
) : (Collection<Boolean>) -> Unit {
  override fun invoke(selection: Collection<Boolean>) {
    // Throws IllegalArgumentException unless exactly one option was chosen, including when the
    // selection is empty.
    require(selection.size == 1)
    val isMetric = selection.first()
    if (builder.metric != isMetric) {
      // With the default commit = false, edit applies the change asynchronously.
      builder.manager.preferences.edit {
        putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", isMetric)
      }
    }
  }
}
