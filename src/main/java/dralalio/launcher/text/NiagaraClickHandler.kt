/*
 * Saves font type 3 and restarts after a 300 ms delay, doing nothing when type 3 is already saved.
 */
package dralalio.launcher.text

import android.view.View
import dralalio.launcher.dialog.ActionDialogPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NiagaraClickHandler(
    private val fontManager: FontManager,
    private val scope: CoroutineScope
) : Function2<ActionDialogPresenter, View, Unit> {
    override fun invoke(
        presenter: ActionDialogPresenter,
        view: View
    ) {
        // Runs as a coroutine on the given scope, so the click returns at once.
        if (fontManager.readFontType() != 3) scope.launch {
            delay(300)
            fontManager.saveFontType(3)
            fontManager.restartAfterFontChange()
        }
    }
}
