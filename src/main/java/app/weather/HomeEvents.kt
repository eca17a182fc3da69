package app.weather

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * The home activity's event line: any part of the launcher dispatches an [ActionEvent], the live home activity
 * collects them. A recreation is kept until the activity is resumed to take it (it is asked for while the settings
 * are in front); the others only matter to an activity that is there. [getSearchShown] tells whether the search
 * screen is shown.
 */
class HomeEvents {
    /**
     * Up to 16 events wait for a slow collector. While no one collects, tryEmit drops the event.
     */
    private val actionEvents = MutableSharedFlow<ActionEvent>(extraBufferCapacity = 16)
    /**
     * Conflated: only the latest recreate request waits. It is kept until collected, even while no
     * one collects.
     */
    private val recreateEvents = Channel<ActionEvent>(Channel.CONFLATED)
    private val searchShown = MutableStateFlow(false)

    /** A custom icon screen is open, loading the icons of a pack. */
    val loadingState = MutableStateFlow(false)

    fun dispatch(event: ActionEvent) {
        // Only a recreation goes through the channel. Every other event goes through the shared
        // flow.
        if (event == ActionEvent.RECREATE_HOME_ACTIVITY) {
            recreateEvents.trySend(event)
        } else {
            actionEvents.tryEmit(event)
        }
    }

    fun getActionEvents(): Flow<ActionEvent> = actionEvents

    fun getRecreateEvents(): Flow<ActionEvent> = recreateEvents.receiveAsFlow()

    fun getSearchShown(): StateFlow<Boolean> = searchShown

    fun setSearchShown(shown: Boolean) {
        searchShown.value = shown
    }

    private var homeActive = false

    /** The home screen is shown or left: the status bar is hidden, as the settings want, only there. */
    fun setHomeActive(active: Boolean) {
        homeActive = active
    }

    /** The status bar follows the screen shown: hidden as the settings want at home, shown elsewhere. */
    fun updateStatusBar() {
        // Reads the flag set last by setHomeActive.
        dispatch(if (homeActive) ActionEvent.HIDE_STATUS_BAR else ActionEvent.PEEK_STATUS_BAR)
    }
}
