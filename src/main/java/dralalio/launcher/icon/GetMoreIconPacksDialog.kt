/*
 * Fills an ActionDialogBuilder with a dialog whose positive button opens a store search for icon
 * packs. The object itself is the builder function, so it can be passed wherever an
 * (ActionDialogBuilder) -> Unit is expected.
 */
package dralalio.launcher.icon

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialog.ActionDialogBuilder

object GetMoreIconPacksDialog : (ActionDialogBuilder) -> Unit {

    override operator fun invoke(builder: ActionDialogBuilder) {
        builder.run {
            setTitleRes(R.string.dialog_title_get_more_icon_packs)
            setMessage(R.string.dialog_no_icon_pack_text)
            setPositiveButton(R.string.dialog_no_icon_pack_positive) { presenter, _ ->
                val appsIntent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("market://search?q=icon+pack&c=apps")
                }
                // If no installed app handles the market URI, the exception is caught and the tap
                // does nothing.
                try {
                    presenter.context.startActivity(appsIntent)
                } catch(e: ActivityNotFoundException) { }
            }
        }
    }
}
