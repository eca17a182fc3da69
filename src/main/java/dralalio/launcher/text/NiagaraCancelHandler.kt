package dralalio.launcher.text

import android.view.View
import dralalio.launcher.dialog.ActionDialogPresenter
import kotlinx.coroutines.CoroutineScope

class NiagaraCancelHandler(
    private val fontManager: FontManager,
    private val scope: CoroutineScope
) : Function2<ActionDialogPresenter, View, Unit> {
    override fun invoke(
        p1: ActionDialogPresenter,
        p2: View
    ) {
        fontManager.loadFontOptions(scope)
    }
}
