package app.weather

import android.app.Activity
import dralalio.launcher.dialog.SelectionSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

internal class OpenLocationChooserContinuation(
  val manager: WeatherManager,
  val activity: WeakReference<Activity>
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    val isGooglePlayServicesAvailable =
      withContext(Dispatchers.Default, AreGooglePlayServicesAvailableCoroutine(this))
    manager.mainActivity.sheetHost().show(
      SelectionSheet(manager.mainActivity, LocationChoiceDialogAction(this, isGooglePlayServicesAvailable))
    )
  }
}
