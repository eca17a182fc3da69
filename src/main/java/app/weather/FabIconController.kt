package app.weather

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import dralalio.launcher.util.DrawableUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import theming.ThemingManager

/** Contrôle l'icône et la visibilité du bouton d'action flottant. */
class FabIconController(private val themingManager: ThemingManager) {
    /** Vrai quand le FAB est masqué volontairement. */
    private var hidden = false
    /** Icône courante proposée par l'écran actif. */
    private var currentIcon: FabIconState? = null
    /** Couleur de fond de référence ; jamais modifiée, elle reste à 0. */
    private var defaultTint: Int = 0

    /** État exposé pour les observateurs qui ont besoin des titres. */
    val titleLiveData = MutableLiveData<TitleState>()
    /** État interne pour contrôler la visibilité du FAB sans nécessité de titres. */
    private val stateLiveData = MutableLiveData<FabIconState?>()

    init {
        // Sans icône au départ : le FAB reste masqué tant qu'un écran n'en propose pas.
        stateLiveData.setValue(null)
    }

    /** Met à jour l'icône et la visibilité du FAB selon l'état actuel. */
    private fun updateFabVisibility(button: FloatingActionButton, activity: Activity, callback: () -> Unit) {
        val visible = button.isOrWillBeShown
        val hasIcon = hasIcon()
        if (visible) {
            if (hasIcon) {
                // Applique le callback une fois le changement de visibilité terminé,
                // si l'activité vit encore et qu'une icône reste disponible.
                button.hide(object : FloatingActionButton.OnVisibilityChangedListener() {
                    override fun onHidden(fab: FloatingActionButton) {
                        if (!activity.isDestroyed() && this@FabIconController.hasIcon()) {
                            callback.invoke()
                            fab.show()
                        }
                    }
                })
            } else {
                button.hide()
            }
        } else {
            // Le callback est appliqué immédiatement.
            callback.invoke()
            if (hasIcon) {
                button.show()
            } else {
                button.hide()
            }
        }
    }

    /** Recalcule l'icône de base en tenant compte du masquage manuel. */
    private fun refreshIcon() {
        val baseIcon = if (hidden) null else currentIcon
        if (stateLiveData.value != baseIcon) {
            stateLiveData.setValue(baseIcon)
        }
    }

    /** Définit si le FAB doit être masqué volontairement. */
    fun setHidden(value: Boolean) {
        hidden = value
        refreshIcon()
    }

    /** Met à jour les titres et l'icône selon l'écran actif. */
    fun updateState(screen: Screen) {
        val titleState = screen.titleState
        if (titleLiveData.value != titleState) {
            titleLiveData.setValue(titleState)
        }
        val icon = screen.fabIcon
        currentIcon = if (icon != null) FabIconState(icon, screen.isFabAccent) else null
        refreshIcon()
    }

    /** Vrai quand une icône FAB pertinente est disponible. */
    fun hasIcon(): Boolean = stateLiveData.value != null

    /** Applique le tintage selon le thème. */
    fun applyTint(button: FloatingActionButton, theme: LayoutState) {
        stateLiveData.value?.let {
            val allowTint = it.isAccent
            val tintColor = if (allowTint) theme.contrastColor else theme.accentColor
            val color = if (allowTint) theme.accentColor else theme.backgroundColor
            it.icon.tintColor = tintColor
            if (color != defaultTint)
                DrawableUtils.setBackgroundTint(color, button)
        }
    }

    /** Lie le bouton à l'état du contrôleur. */
    fun bindTo(lifecycleOwner: AppCompatActivity, button: FloatingActionButton) {
        stateLiveData.observe(lifecycleOwner, FabIconObserver(button, lifecycleOwner))
    }

    /** Observateur interne qui applique l'icône et les couleurs au FAB via une classe interne connectée au viewmodel. */
    private inner class FabIconObserver(
        private val button: FloatingActionButton,
        private val activity: Activity
    ) : Observer<FabIconState?> {

        /** Callback qui applique l'icône au FAB puis le tintage du thème courant. */
        private inner class FabIconUpdate(private val icon: TintedDrawable?) : () -> Unit {
            override fun invoke() {
                button.setImageDrawable(icon?.drawable)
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
