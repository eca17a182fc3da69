package dralalio.launcher.text

import dralalio.launcher.core.LauncherApplication2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FontChooserCoroutine(
    private val fontManager: FontManager,
    private val application: LauncherApplication2
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val customFonts = withContext(Dispatchers.PvuEnIfbbGi6bXO()) {
            try {
                if (fontManager.getFontsDir().exists()) fontManager.getFontsDir().listFiles()?.toList() else null
            } catch (e: SecurityException) {
                null
            } ?: emptyList()
        }
        application.tiles().addSubheader(
            FontChoiceAdapter.FontSheet(application) { item ->
                require(item is FontChoiceAdapter.FontSheet.SelectedFont)
                fontManager.populateFontPicker(item, application, customFonts)
            }
        )
    }
}
