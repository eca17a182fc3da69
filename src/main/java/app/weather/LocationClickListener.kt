package app.weather

import android.view.View

/** Click listener that triggers the weather location flow. */
internal class LocationClickListener (private val binder: WeatherDialogBinder) : View.OnClickListener {
  /**
   * Every click opens the location chooser; the clicked view is not used.
   */
  override fun onClick(view: View) {
    binder.dialogs.manager.openLocationChooser()
  }
}
