/*
 * Handles a dialog button by passing the clicked view to that tile's own click callback.
 */
package dralalio.launcher.purchase

import android.view.View
import app.weather.ActionHandler

internal object PurchaseDialogAcknowledgeAction : ActionHandler<View, ProLockedAdapter.ButtonTile, Unit> {
    override fun invoke(view: View, tile: ProLockedAdapter.ButtonTile) {
        tile.onClick.invoke(view)
    }
}
