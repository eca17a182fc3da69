package dralalio.launcher.text

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ApplyFontContinuation(
    private val chooser: FontChoiceHandler,
    private val option: FontOption
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(300L)
        option.let { opt ->
            if (opt is StandardFontOption) {
                val current = chooser.fontManager.fontType
                val new = opt.fontType
                require(current != new)
                chooser.fontManager.fontType = new
                chooser.fontManager.restartFromCallback()
            } else if (opt is FontHistoryOption) {
                if (chooser.fontManager.purchases.purchaseFlags().isPremium) {
                    chooser.fontManager.onFontFileActivated(opt.file)
                } else {
                    chooser.fontManager.onDeleteClicked(chooser.app)
                }
            }
        }
    }
}
