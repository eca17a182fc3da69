/*
 * Shows two toggle dialogs for home widgets: one switches whether the clock is swapped for a
 * widget, and the other switches whether the widget is centred to fill the screen. Each reads the
 * current state once, labels its buttons from that state and applies the opposite state from the
 * positive button. A shared helper puts a looping animated tutorial into the dialog's
 * neutral-button layout.
 */
package dralalio.launcher.widget

import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.ImageView
import androidx.core.content.edit
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.dialog.ActionDialog.ActionDialogBuilder

object WidgetOptions {
    /**
     * Loads the tutorial drawable into the layout's image view and keeps it running; if the
     * drawable cannot be created, the image is cleared and no animation starts.
     */
    private fun setTutorialLayout(builder: ActionDialogBuilder, tutorialRes: Int) {
        builder.setNeutralButton(R.layout.widget_dialog_content) { _, view ->
            val imageView = view.findViewById<ImageView>(R.id.widget_replace_clock_tutorial_image_view)
            val icon = AnimatedVectorDrawableCompat.create(view.context, tutorialRes)
            imageView.setImageDrawable(icon)
            if(icon == null) {
                return@setNeutralButton
            }
            // Start the animation again from the callback so the tutorial keeps playing
            icon.registerAnimationCallback(object: Animatable2Compat.AnimationCallback(){
                override fun onAnimationEnd(drawable: Drawable) {
                    // Each time the animation ends, a new start is posted to the view's queue, so
                    // the tutorial repeats.
                    imageView.post {
                        icon.start()
                    }
                }
            })
            imageView.post {
                icon.start()
            }
        }
    }

    fun showClockSwapDialog(core: LauncherCore) {
        // Read once when the dialog is built; both button labels and the value written come from
        // this snapshot.
        val swapEnabled = core.prefs.getBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)
        core.dialogManager.show {
            setTitleRes(R.string.widget_replace_clock)
            setTutorialLayout(this, R.drawable.widget_replace_clock_tutorial)
            setPositiveButton(
                if (swapEnabled)
                    R.string.button_disable
                else
                    R.string.button_enable
            ) { _, _ ->
                core.prefs.edit {
                    putBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", !swapEnabled)
                }
            }
            // No click action is given, so this button leaves the setting unchanged.
            setNegativeButton(
                if (swapEnabled)
                    R.string.button_keep_enabled
                else
                    R.string.button_keep_disabled
            )
        }
    }

    fun showFillScreenDialog(core: LauncherCore, widget: WidgetItem){
        // Only an exact CENTER_HORIZONTAL counts as filling the screen; any other alignment shows
        // as off.
        val fillScreen = widget.horizontalAlignment == Gravity.CENTER_HORIZONTAL
        core.dialogManager.show {
            setTitleRes(R.string.app_options_widget_fill_screen)
            setTutorialLayout(this, R.drawable.widget_fill_screen_tutorial)
            setPositiveButton(
                if (fillScreen)
                    R.string.button_disable
                else
                    R.string.button_enable
            ) { dialog, _ ->
                val alignment = if (!fillScreen) {
                    Gravity.CENTER_HORIZONTAL
                } else {
                    // 0 equals Gravity.NO_GRAVITY, which clears the centring.
                    0
                }
                dialog.appCore.widgetHost.updateHomeWidgetAlignment(alignment)
            }
            // As in the clock dialog, this button carries no action and keeps the current
            // alignment.
            setNegativeButton(
                if (fillScreen)
                    R.string.button_keep_enabled
                else
                    R.string.button_keep_disabled
            )
        }
    }
}
