/*
 * Reopens the font chooser through the font manager when the dialog action fires, ignoring the
 * presenter and view it receives.
 */
package dralalio.launcher.text

import android.view.View
import dralalio.launcher.dialog.ActionDialogPresenter
import dralalio.launcher.core.LauncherContext

class NiagaraCancelHandler(
    private val fontManager: FontManager,
    private val launcher: LauncherContext
) : Function2<ActionDialogPresenter, View, Unit> {
    override fun invoke(
        presenter: ActionDialogPresenter,
        view: View
    ) {
        fontManager.showFontChooser(launcher)
    }
}
