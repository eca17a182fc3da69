package app.weather

import android.content.Context
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.dialog.ActionDialog
import dralalio.launcher.dialog.DialogModel

/** Shows [model] through the launcher's dialogs. */
fun Context.show(model: DialogModel) = LauncherApplication.from(this).dialogManager.show(model)

/** Shows the action dialog that [builder] sets up. */
fun Context.show(checkable: Boolean = false, builder: ActionDialog.ActionDialogBuilder.() -> Unit) =
    LauncherApplication.from(this).dialogManager.show(checkable, builder)
