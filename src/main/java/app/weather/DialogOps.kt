package app.weather

import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.DialogModel

/** Opens dialogs from a tile. */
object DialogOps {
    /**
     * Shows [dialog], opened from the tile view [anchor]; [onShown] is then told whether the dialog takes the place of
     * the one that was open (false: the caller closes that one itself).
     */
    fun showDialog(
        launcher: LauncherContext,
        anchor: View,
        dialog: DialogModel,
        onShown: (DialogModel, Boolean) -> Unit,
    ) {
        launcher.dialogManager.show(dialog)
        // The dialog manager shows it as a new dialog, so onShown always gets false and the caller
        // closes the one that was open.
        onShown(dialog, false)
    }
}
