package dralalio.launcher.text

import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FontChooserCoroutine(
    private val fontManager: FontManager,
    private val application: LauncherContext
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val customFonts = withContext(Dispatchers.IO) {
            try {
                if (fontManager.fontsDirectory().exists()) fontManager.fontsDirectory().listFiles()?.toList() else null
            } catch (e: SecurityException) {
                null
            } ?: emptyList()
        }
        application.dialogManager.show(
            FontChoiceAdapter.FontSheet(application) { item ->
                require(item is FontChoiceAdapter.FontSheet.SelectedFont)
                fontManager.populateFontOptions(item, application, customFonts)
            }
        )
    }
}
