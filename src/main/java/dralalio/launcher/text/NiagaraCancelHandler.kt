package dralalio.launcher.text

import android.view.View
import dralalio.launcher.dialog.ActionDialogPresenter
import dralalio.launcher.core.LauncherContext

class NiagaraCancelHandler(
    private val fontManager: FontManager,
    private val scope: LauncherContext
) : Function2<ActionDialogPresenter, View, Unit> {
    override fun invoke(
        p1: ActionDialogPresenter,
        p2: View
    ) {
        fontManager.showFontChooser(scope)
    }
}
