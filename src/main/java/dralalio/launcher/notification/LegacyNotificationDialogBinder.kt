/*
 * Fills a dialog's view with the launcher icon and app name, then turns on its switch after a
 * pause. The icon depends on a feature flag, and the switch is set from a coroutine on the
 * dialog's own scope.
 */
package dralalio.launcher.notification

import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialogPresenter
import dralalio.launcher.util.FeatureFlags
import com.google.android.material.switchmaterial.SwitchMaterial
import androidx.core.content.ContextCompat
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal object LegacyNotificationDialogBinder : (ActionDialogPresenter, View) -> Unit {

    override fun invoke(dialog: ActionDialogPresenter, view: View) {
        // With the flag on, the icon is layered: a solid brand-colour background under the
        // launcher foreground drawable.
        val icon = if (FeatureFlags.adaptiveIcons) {
            AdaptiveIconDrawable(
                ColorDrawable(
                    ContextCompat.getColor(
                        dialog.context,
                        R.color.niagara_dark_blue
                    )
                ),
                dialog.context.getDrawable(R.drawable.ic_launcher_foreground)
            )
        } else {
            dialog.context.getDrawable(R.mipmap.ic_launcher)
        }
        view.findViewById<ImageView>(R.id.icon_image_view)
            .setImageDrawable(icon)
        view.findViewById<TextView>(R.id.header_text_view)
            .setText(R.string.app_name_untranslated)
        // Because this runs on the dialog's scope, the switch is never set if that scope is
        // cancelled during the 800 ms delay.
        dialog.scope.launch {
            delay(800)
            view.findViewById<SwitchMaterial>(R.id.compound_button)
                .isChecked = true
        }
    }
}
