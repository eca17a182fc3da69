package app.weather

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import dralalio.launcher.util.DrawableUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import theming.ThemingManager

/** Controls the icon and the visibility of the floating action button. */
class FabIconController(private val themingManager: ThemingManager) {
    /** True while the FAB is hidden on purpose. */
    private var hidden = false
    /** The icon the current screen offers. */
    private var currentIcon: FabIconState? = null
    /** The reference background colour; never changed, it stays 0. */
    private var defaultTint: Int = 0

    /** The state for the observers that need the titles. */
    val titleLiveData = MutableLiveData<TitleState>()
    /** The inner state that controls the FAB's visibility, without the titles. */
    private val stateLiveData = MutableLiveData<FabIconState?>()

    init {
        // No icon at first: the FAB stays hidden until a screen offers one.
        stateLiveData.setValue(null)
    }

    /** Updates the FAB's icon and visibility to the current state. */
    private fun updateFabVisibility(button: FloatingActionButton, activity: Activity, callback: () -> Unit) {
        val visible = button.isOrWillBeShown
        val hasIcon = hasIcon()
        // Visible with an icon: hide first and swap the icon only in onHidden, so the change is
        // never seen mid-animation.
        if (visible) {
            if (hasIcon) {
                // Runs the callback once the change of visibility is done,
                // if the activity is still alive and an icon is still there.
                button.hide(object : FloatingActionButton.OnVisibilityChangedListener() {
                    override fun onHidden(fab: FloatingActionButton) {
                        // State can change during the hide; a destroyed activity or a lost icon
                        // leaves the FAB hidden with the old drawable.
                        if (!activity.isDestroyed() && this@FabIconController.hasIcon()) {
                            callback.invoke()
                            fab.show()
                        }
                    }
                })
            } else {
                // No icon any more: hide with the old drawable still set.
                button.hide()
            }
        } else {
            // The callback runs at once.
            callback.invoke()
            // Already hidden, so the icon was swapped at once; show only if one exists.
            if (hasIcon) {
                button.show()
            } else {
                button.hide()
            }
        }
    }

    /** Works out the icon again, minding a hiding on purpose. */
    private fun refreshIcon() {
        val baseIcon = if (hidden) null else currentIcon
        // setValue notifies observers even for an equal value; this check spares a needless hide
        // and show.
        if (stateLiveData.value != baseIcon) {
            stateLiveData.setValue(baseIcon)
        }
    }

    /** Sets whether the FAB is hidden on purpose. */
    fun setHidden(value: Boolean) {
        hidden = value
        refreshIcon()
    }

    /** Updates the titles and the icon to the current screen. */
    fun updateState(screen: Screen) {
        val titleState = screen.titleState
        if (titleLiveData.value != titleState) {
            titleLiveData.setValue(titleState)
        }
        val icon = screen.fabIcon
        // A screen with no fabIcon yields null, which hides the FAB.
        currentIcon = if (icon != null) FabIconState(icon, screen.isFabAccent) else null
        refreshIcon()
    }

    /** True when there is an icon for the FAB. */
    fun hasIcon(): Boolean = stateLiveData.value != null

    /** Tints the FAB for the theme. */
    fun applyTint(button: FloatingActionButton, theme: LayoutState) {
        stateLiveData.value?.let {
            val allowTint = it.isAccent
            // Accent: icon in contrastColor on accentColor; otherwise icon in accentColor on
            // backgroundColor.
            val tintColor = if (allowTint) theme.contrastColor else theme.accentColor
            val color = if (allowTint) theme.accentColor else theme.backgroundColor
            it.icon.tintColor = tintColor
            // A colour equal to defaultTint, 0, leaves the background tint as it was.
            if (color != defaultTint)
                DrawableUtils.setBackgroundTint(color, button)
        }
    }

    /** Binds the button to the controller's state. */
    fun bindTo(lifecycleOwner: AppCompatActivity, button: FloatingActionButton) {
        // Delivery follows the activity's lifecycle; the current value arrives once it is started.
        stateLiveData.observe(lifecycleOwner, FabIconObserver(button, lifecycleOwner))
    }

    /** Applies the icon and the colours to the FAB, through an inner class that reads the theming manager. */
    private inner class FabIconObserver(
        private val button: FloatingActionButton,
        private val activity: Activity
    ) : Observer<FabIconState?> {

        /** Sets the icon on the FAB, then tints it for the current theme. */
        private inner class FabIconUpdate(private val icon: TintedDrawable?) : () -> Unit {
            override fun invoke() {
                button.setImageDrawable(icon?.drawable)
                // With no theme yet, only the drawable changes and the tint is skipped.
                themingManager.getThemeLiveData().value?.let { theme ->
                    applyTint(button, theme)
                }
            }
        }

        override fun onChanged(state: FabIconState?) {
            val icon = state?.icon
            updateFabVisibility(button, activity, FabIconUpdate(icon))
        }
    }
}
