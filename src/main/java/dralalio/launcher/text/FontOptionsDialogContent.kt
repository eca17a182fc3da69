package dralalio.launcher.text

import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.ActionDialog.ActionDialogBuilder

class FontOptionsDialogContent(
    val fontManager: FontManager,
    val app: LauncherContext
) : Function1<ActionDialogBuilder, Unit> {

    override fun invoke(b: ActionDialogBuilder) {
        b.apply {
            setTitleRes(R.string.font_family_niagara_pro)
            cancelable()
            setNeutralButton(
                R.layout.font_niagara_pro_dialog_content,
                HeaderAnimator(fontManager, app)
            )
            setMessageRes(R.string.font_niagara_neo_summary)

            if (app.purchaseManager.purchaseFlags().isPremium) {
                setPositiveButton(
                    textRes = R.string.font_apply,
                    onClick = NiagaraClickHandler(fontManager, app)
                )
            } else {
                setFeaturePreview(app.purchaseManager)
            }
            setCancelButton(NiagaraCancelHandler(fontManager, app))
            setOnDismissAction(DialogDismissHandler(this@FontOptionsDialogContent))
        }
    }
}
