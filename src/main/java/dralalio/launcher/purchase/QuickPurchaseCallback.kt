/*
 * Runs a one-tap purchase on the manager's scope: chooses a SKU, queries its details, starts the
 * billing flow while the activity lives, then shows the purchase screen.
 */
package dralalio.launcher.purchase

import android.view.View
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.util.BRException
import java.lang.ref.WeakReference
import java.util.Collections
import kotlinx.coroutines.launch

/**
 * Starts the quick purchase flow for the promoted SKU.
 */
internal class QuickPurchaseCallback(private val model: PurchaseManager,
                                     private val viewRef: WeakReference<View>,
                                     private val feature: PurchaseFeature) : (WeakReference<BaseActivity>) -> Unit {
  override fun invoke(activityRef: WeakReference<BaseActivity>) {
    model.scope.launch {
      try {
        // Uses the default triple when there is no banner or its second slot is null.
        val sku = model.promoBanner()?.imageSource?.second ?: model.defaultSkuTriple().second
        model.querySkuDetail(Collections.singletonList(sku), true).apply {
          // If the activity was collected, the coroutine ends here and the purchase screen is
          // skipped too.
          val launcherActivity = activityRef.get() ?: return@launch
          if (this.isNotEmpty()) {
            model.startPurchaseFlow(launcherActivity, this.first())
          }
        }
      } catch (e: BRException) {
        // the promo banner is shown again below
      }
      // Also reached after a BRException, so the user still sees the purchase screen.
      model.showPurchaseScreen(viewRef.get(), feature)
    }
  }
}
