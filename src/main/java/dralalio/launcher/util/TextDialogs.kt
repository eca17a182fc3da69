package dralalio.launcher.util

import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore

/** Dialogs that show a long text, e.g. a log, selectable so that it can be copied. */
object TextDialogs {
    fun showTextDialog(core: LauncherCore, title: CharSequence, text: CharSequence) {
        core.dialogManager.show {
            this.title = title
            setMessage(text, selectable = true)
            // Besides the okay button, the dialog can also be dismissed without pressing it.
            cancelable()
            setPositiveButton(R.string.button_okay)
        }
    }
}
