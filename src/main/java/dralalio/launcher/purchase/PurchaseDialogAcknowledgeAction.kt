package dralalio.launcher.purchase

import android.view.View

internal object PurchaseDialogAcknowledgeAction : (View, PurchaseDialog.ButtonTile) -> Unit {
    override fun invoke(view: View, tile: PurchaseDialog.ButtonTile) {
        tile.onClick.invoke(view)
    }
}
