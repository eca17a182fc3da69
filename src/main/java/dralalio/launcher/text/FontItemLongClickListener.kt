package dralalio.launcher.text

import android.view.View
import common.ErrorReporter
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication2
import dralalio.launcher.dialog.showDialog
import java.io.File

class FontItemLongClickListener(
    private val file: File,
    private val fontManager: FontManager,
    private val app: LauncherApplication2
) : Function1<View, Boolean> {

    override fun invoke(view: View): Boolean {
        app.appContext.showDialog { builder ->
            builder.setTitle(fontManager.formatFontName(file.name))
            builder.withDescription(R.string.font_remove_confirm_message)
            builder.setPositiveButton(textRes = R.string.button_okay, onClick = { _, _ ->
                try {
                    file.delete()
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                }
            })
            builder.setNegativeButton()
            builder.setOnDismissAction { _, _ -> fontManager.loadFontOptions(app) }
        }
        return true
    }
}
