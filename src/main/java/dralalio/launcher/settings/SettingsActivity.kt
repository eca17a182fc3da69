/*
 * Hosts the settings screen by holding one SettingsItem controller at a time and swapping it
 * whenever the view model reports a new state. On create it injects dependencies, applies the
 * settings theme and layout, and attaches a starting controller built from the view model's
 * current state with a newly built header. Only then does it register as the view model's
 * listener, and on destroy it unbinds and unregisters. Back presses go first to the base activity,
 * then to the controller, and otherwise dismiss the screen.
 */
package dralalio.launcher.settings

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import app.weather.Preference
import app.weather.SettingsItem
import dralalio.launcher.R
import dralalio.launcher.dialog.NavTarget
import dralalio.launcher.ui.ActivityInjector
import dralalio.launcher.ui.BaseActivity

class SettingsActivity : BaseActivity(), SettingsStateListener, SettingsScreen {

    override val target: NavTarget? get() = NavTarget.SETTINGS

    override val rootView: ViewGroup get() = dialogRootView

    private lateinit var controller: SettingsItem
    lateinit var dialogRootView: ViewGroup

    override val viewModel by viewModels<SettingsViewModel>()

    override fun onStateChanged(state: SettingsItem.State) {
        // The old controller is unbound before the new one is attached, so only one is bound at a
        // time.
        controller.unbind()
        controller = state.controller.attach(this, state)
        controller.bind()
    }

    override fun handleBackPress(): Boolean {
        return if (super.handleBackPress()) {
            true
        } else if (controller.canGoBack()) {
            true
        } else {
            // Neither handled the press, so the screen is dismissed and false reports the press as
            // unhandled.
            core.screens.dismiss()
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityInjector.inject(this)
        super.onCreate(savedInstanceState)
        setTheme(core.styleHelper.getSettingsThemeRes())
        setContentView(R.layout.settings_activity)
        dialogRootView = findViewById(R.id.dialog_root_view)
        window.decorView.apply {
            systemUiVisibility = systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        val controller = viewModel.currentState
        val header = controller.buildPreference(Preference.Host(this))
        this.controller = controller.attach(this, SettingsItem.State(controller, header))
        header.load()
        // Registered last because onStateChanged unbinds the lateinit controller, which must
        // already be set here.
        viewModel.setListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        controller.unbind()
        viewModel.removeListener(this)
    }

    override fun onStart() {
        super.onStart()
        core.purchaseManager.refreshPurchases()
        controller.refresh()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom)
    }
}
