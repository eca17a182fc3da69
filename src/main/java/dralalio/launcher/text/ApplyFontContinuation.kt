/*
 * Waits 300 ms, then applies the chosen option: a standard font type is saved and the launcher
 * restarted; a history file is activated for premium users, otherwise the add-custom-font screen
 * opens; other options do nothing.
 */
package dralalio.launcher.text

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ApplyFontContinuation(
    private val chooser: FontOptionResultHandler,
    private val option: FontOption
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(300L)
        option.let { opt ->
            if (opt is StandardFontOption) {
                val current = chooser.fontManager.readFontType()
                val new = opt.fontType
                // Throws IllegalArgumentException if this type is already current, skipping the
                // save and the restart.
                require(current != new)
                chooser.fontManager.saveFontType(new)
                chooser.fontManager.restartAfterFontChange()
            } else if (opt is FontHistoryOption) {
                if (chooser.fontManager.purchases.purchaseFlags().isPremium) {
                    chooser.fontManager.onFontFileActivated(opt.file)
                } else {
                    chooser.fontManager.showAddCustomFont(chooser.launcherApp)
                }
            }
        }
    }
}
