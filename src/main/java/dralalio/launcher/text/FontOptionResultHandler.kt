package dralalio.launcher.text

import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class FontOptionResultHandler(
    private val fontManager: FontManager,
    private val launcherApp: LauncherApplication2,
    private val option: StandardFontOption,
) : (FontOption) -> Unit {

  override fun invoke(fontOption: FontOption) {
    when (fontOption) {
      is StandardFontOption -> {
        when (fontOption.fontType) {
          // Hybrid mode
          1 -> {
            launcherApp.scope.show {
              setTitleRes(R.string.font_hybrid_mode)
              setMessageRes(R.string.font_hybrid_summary_mode)
              setNegativeAction(
                  launcherApp.isHybridModeEnabled(),
                  fontManager.hybridModeOption,
                  callback = ApplyFontToggleCallback(this@FontOptionResultHandler),
              )
              setCheckedChangeAction(ApplyFontConfirmCallback(this@FontOptionResultHandler))
            }
            return
          }

          3 -> {
            fontManager.onFontTypeClicked(launcherApp)
            return
          }
        }
      }

      else -> {}
    }

    if (option == fontOption) {
      return
    }

    launcherApp.launch {
      withContext(Dispatchers.Main.immediate) {
        fontManager.singleFontOptionListAdapter.setFontOption(fontOption)
      }
    }
  }
}
