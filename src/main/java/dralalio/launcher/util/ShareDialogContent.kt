package dralalio.launcher.util

import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialog

class ShareDialogContent(
        private val usageDump: UsageDumpCoroutine,
        private val title: String,
        private val message: String
) : (ActionDialog.ActionDialogBuilder) -> Unit {

    override fun invoke(builder: ActionDialog.ActionDialogBuilder) {
        val dia = builder
        dia.setTitle(title)
        dia.setMessage(message)
        dia.addButton(R.string.dialog_debug_button_share) { presenter, view ->

            ShutdownListener.share(
                    usageDump.app.getContext(),
                    message,
                    title,
                    title)
        }
        dia.show()
    }
}
