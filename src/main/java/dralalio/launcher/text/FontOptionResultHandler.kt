/*
 * Reacts to a font choice. Type 1 opens a checkable dialog whose checkbox change and dismissal
 * both go to apply callbacks that hold this handler. Type 3 hands off to the font manager's
 * custom-font options. Any other choice that differs from the handler's own option is applied in a
 * coroutine launched on launcherApp.
 */
package dralalio.launcher.text

import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FontOptionResultHandler(
    internal val fontManager: FontManager,
    internal val launcherApp: LauncherContext,
    private val option: StandardFontOption,
) : (FontOption) -> Unit {

  override fun invoke(fontOption: FontOption) {
    when (fontOption) {
      is StandardFontOption -> {
        when (fontOption.fontType) {
          // Hybrid mode
          1 -> {
            launcherApp.dialogManager.show(checkable = true) {
              setTitleRes(R.string.font_hybrid_mode)
              setMessageRes(R.string.font_hybrid_summary_mode)
              setCheckBox(
                  fontManager.isHybridModeEnabled(),
                  fontManager.hybridModeOption,
                  onChange = ApplyFontToggleCallback(this@FontOptionResultHandler),
              )
              setOnDismissAction(ApplyFontConfirmCallback(this@FontOptionResultHandler))
            }
            return
          }

          3 -> {
            fontManager.showCustomFontOptions(launcherApp)
            return
          }
        }
      }

      else -> {}
    }

    // Picking the option this handler was built with does nothing; data-class equality compares
    // fontType, so StandardFontOption(2) equals StandardFontOption(2).
    if (option == fontOption) {
      return
    }

    launcherApp.launch {
      // Main.immediate skips re-dispatching when the coroutine is already on the main thread.
      withContext(Dispatchers.Main.immediate) {
        ApplyFontContinuation(this@FontOptionResultHandler, fontOption)(this)
      }
    }
  }
}
