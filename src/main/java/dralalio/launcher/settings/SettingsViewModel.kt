/*
 * Keeps the settings controller in a view model, starting from a repository as the current state.
 * Each state passed to onStateChanged becomes current, is forwarded to at most one registered
 * listener, and has its title logged the first time it is seen. The repository's listeners are
 * unregistered when the view model is cleared.
 */
package dralalio.launcher.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.DialogOptions
import app.weather.PreferenceController
import app.weather.SettingsItem
import app.SettingsRepository
import dralalio.launcher.core.LauncherApplication

class SettingsViewModel(application: Application) : AndroidViewModel(application), SettingsStateListener {

    init {
        // Sets global dialog text limits each time a view model is created: titles up to 2 lines,
        // summaries up to 4.
        DialogOptions.Config.apply {
            titleMaxLines = 2
            summaryMaxLines = 4
        }
    }

    private val core = LauncherApplication.from(application)
    // Titles already reported, so each one is logged only once.
    private val shownKeys: MutableSet<String> = LinkedHashSet()
    private val repository = SettingsRepository(core)
    var currentState: PreferenceController = repository
        private set

    private var listener: SettingsStateListener? = null

    override fun onStateChanged(state: SettingsItem.State) {
        currentState = state.controller
        listener?.onStateChanged(state)
        logNotification(state.controller)
    }

    private fun logNotification(controller: PreferenceController) {
        val title = controller.title()
        if (shownKeys.add(title)) {
            core.eventLogger.logNotificationShown(title)
        }
    }

    fun setListener(listener: SettingsStateListener) {
        this.listener = listener
    }

    override fun onCleared() {
        super.onCleared()
        repository.unregisterListeners()
    }

    fun removeListener(listener: SettingsStateListener) {
        // Clears only when the registered listener is the one passed in, so an older activity
        // removing itself leaves a newer activity's registration in place.
        if (this.listener == listener) {
            this.listener = null
        }
    }
}
