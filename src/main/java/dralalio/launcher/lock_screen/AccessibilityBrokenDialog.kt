/*
 * Configures a builder with a dialog saying the accessibility service stopped working. Its button
 * opens the manufacturer-specific page from NotificationDialogFactory in a custom tab. invoke only
 * delegates to showAccessibilityBrokenDialog, so an instance can be passed as a builder function.
 */
package dralalio.launcher.lock_screen

import android.content.Context
import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialog.ActionDialogBuilder
import dralalio.launcher.notification.NotificationDialogFactory
import dralalio.launcher.util.LinkOpener

class AccessibilityBrokenDialog(private val context: Context) : (ActionDialogBuilder) -> Unit {

    fun showAccessibilityBrokenDialog(builder: ActionDialogBuilder) {
        val manufacturerUrl = NotificationDialogFactory.DontKillMyAppUrl.manufacturerUrl
        val appName = context.getString(R.string.app_name_untranslated)
        builder.apply {
            setTitleRes(R.string.accessibility_service_broken_title)
            // The message is the link text, filled with the site name and the app name, followed
            // on a new line by the restart hint in parentheses.
            setMessage(context.run {
                getString(R.string.dialog_notifications_broken_text_link, "dontkillmyapp.com", appName) + '\n' +
                        '(' + getString(R.string.dialog_notifications_broken_text_restart) + ')'
            })
            setPositiveButton(R.string.dialog_notifications_broken_button_link) { _, _ ->
                LinkOpener.openCustomTab(context, manufacturerUrl)
            }
        }
    }

    override operator fun invoke(builder: ActionDialogBuilder) {
        showAccessibilityBrokenDialog(builder)
    }
}
