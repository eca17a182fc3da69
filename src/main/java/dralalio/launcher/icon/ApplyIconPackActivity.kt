/*
 * Asks the user to confirm applying the icon pack named by the "packageName" intent extra. If the
 * extra is missing or no application info resolves, it shows the fallback and finishes. Otherwise
 * it inflates the confirmation layout and loads the package's label and icon on the IO dispatcher.
 * Only after that does it wire the positive button to set the pack and leave with a fade.
 */
package dralalio.launcher.icon

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import dralalio.launcher.R
import dralalio.launcher.dialog.NavTarget
import dralalio.launcher.ui.ImmersiveLauncherActivity
import dralalio.launcher.util.LauncherUtil
import app.weather.ActionFallback
import app.weather.fadeIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Apply an icon pack activity
 *
 */
class ApplyIconPackActivity : ImmersiveLauncherActivity() {

    override val systemUiFlags: Int
        get() = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

    override val target: NavTarget
        get() = NavTarget.NONE

    override val rootView: ViewGroup
        get() = throw NotImplementedError()

    private fun closeOnMissingPackage() {
        ActionFallback.showFallback(this)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val packageName = intent.getStringExtra("packageName")

        if (packageName == null) {
            closeOnMissingPackage()
            return
        }

        val info = LauncherUtil.getApplicationInfo(
            packageManager, packageName
        )

        if (info == null) {
            closeOnMissingPackage()
            return
        }

        // The theme is set before setContentView so that the inflated views use the details theme.
        setTheme(core.styleHelper.getDetailsThemeRes())
        setContentView(R.layout.add_item_activity_shortcut)

        val scrim: View = findViewById(R.id.scrim)
        val icon: AppCompatImageView = findViewById(R.id.icon_image_view)
        val title: TextView = findViewById(R.id.header_text_view)
        val subtitle: TextView = findViewById(R.id.content_text_view)
        val positive: TextView = findViewById(R.id.button_positive)
        val negative: TextView = findViewById(R.id.button_negative)

        negative.setOnClickListener {
            finish()
        }

        title.text = getString(R.string.icon_pack_apply)

        // Tapping the scrim, like the negative button, dismisses the screen without applying
        // anything.
        scrim.setOnClickListener { finish() }

        scrim.fadeIn()
            .setStartDelay(300L)
            .start()

        launch {
            val (label, ico) = withContext(Dispatchers.IO) {
                info.loadLabel(packageManager) to
                        info.loadIcon(packageManager)
            }

            icon.setImageDrawable(ico)
            subtitle.text = label

            // The listener is attached only once the label has loaded, so taps before then do
            // nothing, and the loaded label becomes the IconPackInfo name.
            positive.setOnClickListener {
                core.iconManager.setIconPack(
                    core, IconPackInfo(packageName, label.toString())
                )
                LauncherUtil.startActivityWithFade(this@ApplyIconPackActivity)
                finish()
            }
        }
    }

}
