/*
 * Shows a looping preview of installed apps in a dialog, using the icon pack held by the dialog
 * listener. invoke hides the content wrapper, then loads app rows off the main thread on
 * presenter.scope. Each pass pulses the content, shows one app's label and icon, holds it, then
 * fades out and pauses. The loop ends only when presenter.scope is cancelled, and an empty app
 * list returns before any animation.
 */
package dralalio.launcher.icon

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.weather.AppSnapshot
import app.weather.awaitEndAction
import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialogPresenter
import dralalio.launcher.util.ActivityLaunchUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PreviewDotsBinder(private val dialog: DotsPackDialogListener) : Function2<ActionDialogPresenter, View, Unit> {

    override fun invoke(presenter: ActionDialogPresenter, dialogView: View) {
        val contentWrapper: View = dialogView.findViewById(R.id.content_wrapper)
        val headerTextView: TextView = dialogView.findViewById(R.id.header_text_view)
        val iconImageView: ImageView = dialogView.findViewById(R.id.icon_image_view)

        // Starts transparent so nothing shows before the first pulse; with no apps it stays
        // hidden.
        contentWrapper.alpha = 0f

        presenter.scope.launch {
            val entries = withContext(Dispatchers.IO) {
                ArrayList<AppSnapshot>().apply {
                    // The launcher's own entry first, then the other apps by name.
                    val apps = presenter.appCore.database.appDao().loadAll()
                    val ownPackage = presenter.appCore.appContext.packageName
                    val ownEntry = apps.firstOrNull { it.packageName == ownPackage }
                    if (ownEntry != null) {
                        add(ownEntry)
                    }
                    addAll(apps.filter { it.packageName != ownPackage }.sortedBy { it.normalizedLabel })
                }
            }
            if (entries.isEmpty()) {
                return@launch
            }

            // Cycle through the entries until the dialog's scope is cancelled.
            var index = 0
            delay(600)
            while (true) {
                ActivityLaunchUtil.pulse(contentWrapper, 300)
                // The modulo wraps the index, so with 3 entries, index 4 shows entries[1].
                val entry = entries[index % entries.size]
                headerTextView.text = entry.label
                iconImageView.setImageDrawable(dialog.iconPack.createDrawable(entry))
                index += 1
                delay(1_200)
                // Suspends until the fade ends, so the next entry is never swapped in while still
                // visible.
                ActivityLaunchUtil.fadeOut(contentWrapper).awaitEndAction()
                delay(600)
            }
        }
    }
}
