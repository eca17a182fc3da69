package app.weather

import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialog

/** Builds the dialog that explains why [permission] is needed ([messageRes]) and opens the app's settings to grant it. */
class PermissionDialogClick(
    private val manager: PermissionManager,
    private val messageRes: Int,
    private val permission: String,
) : (ActionDialog.ActionDialogBuilder) -> Unit {

    override fun invoke(builder: ActionDialog.ActionDialogBuilder) {
        builder.setMessageRes(messageRes)
        // Settings open only while the permission is still missing; if it was granted meanwhile,
        // the tap opens nothing.
        builder.setPositiveButtonRes(R.string.button_open_settings) { _, _ ->
            if (!manager.isPermissionGranted(permission)) manager.openSettings()
        }
        builder.cancelable()
    }
}
