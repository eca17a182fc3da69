/*
 * On a long press of a font file, asks for confirmation to remove it; okay deletes the file, and
 * any dismissal reopens the font chooser.
 */
package dralalio.launcher.text

import android.view.View
import common.ErrorReporter
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import java.io.File

class FontItemLongClickListener(
    private val file: File,
    private val fontManager: FontManager,
    private val app: LauncherContext
) : Function1<View, Boolean> {

    override fun invoke(view: View): Boolean {
        app.dialogManager.show {
            title = fontManager.trimFontName(file.name)
            setMessageRes(R.string.font_remove_confirm_message)
            setButtonsRes(R.string.button_okay, handler = { _, _ ->
                try {
                    file.delete()
                } catch (e: Exception) {
                    // Exceptions thrown by delete, such as SecurityException, are reported here
                    // instead of leaving the click handler.
                    ErrorReporter.report(e)
                }
            })
            setCancelButton()
            setOnDismissAction { _, _ -> fontManager.showFontChooser(app) }
        }
        // Reports the long press as handled.
        return true
    }
}
