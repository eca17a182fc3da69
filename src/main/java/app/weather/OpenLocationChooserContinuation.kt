/*
 * Checks whether Google Play services are available off the main thread, then shows a selection
 * sheet for choosing a location and passes that result to it. The activity is held only through a
 * WeakReference, so this object does not keep it reachable.
 */
package app.weather

import app.weather.WeatherManager.AreGooglePlayServicesAvailableCoroutine
import app.weather.WeatherManager.LocationChoiceDialogAction
import dralalio.launcher.dialog.SelectionSheet
import dralalio.launcher.ui.BaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

internal class OpenLocationChooserContinuation(
  val manager: WeatherManager,
  val activity: WeakReference<BaseActivity>
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // withContext suspends until the check on Dispatchers.Default returns, and the dialog is shown
    // only after that.
    val isGooglePlayServicesAvailable =
      withContext(Dispatchers.Default, AreGooglePlayServicesAvailableCoroutine(this))
    manager.core.dialogManager.show(
      SelectionSheet(manager.core, LocationChoiceDialogAction(this, isGooglePlayServicesAvailable))
    )
  }
}
