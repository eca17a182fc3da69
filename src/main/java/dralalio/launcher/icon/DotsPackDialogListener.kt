package dralalio.launcher.icon

import app.weather.AppUsageRecord
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.dialog.ActionDialog

/**
 * The preview of the "Dots" icon pack: apps shown one after the other with their dot ([PreviewDotsBinder]); apply it
 * ([SelectIconHandler]) or go back to the pack picker ([ResetIconHandler]).
 */
class DotsPackDialogListener(
    val factory: IconPackDialogFactory,
    val iconPack: DotsIconPack,
    val item: IconPackInfo,
    val callback: AppUsageRecord?
) : (ActionDialog.ActionDialogBuilder) -> Unit {

    override fun invoke(builder: ActionDialog.ActionDialogBuilder) {
        builder.title = item.label
        // The preview layout goes in the neutral button slot and is bound by PreviewDotsBinder.
        builder.setNeutralButton(R.layout.dialog_dots_icon_pack_preview, PreviewDotsBinder(this))
        // A pack for Pro users only offers Pro to the others.
        if (item.isProOnly && !LauncherApplication.from(factory.context).purchaseManager.purchaseFlags().isPremium) {
            builder.setFeaturePreview()
        } else {
            // Applying is offered only when the pack is free or the user is premium.
            builder.setButtonsRes(R.string.icon_pack_apply, handler = SelectIconHandler(this))
        }
        // Cancel goes back to the pack picker rather than only closing.
        builder.setCancelButton(ResetIconHandler(this))
        builder.cancelable()
    }
}
