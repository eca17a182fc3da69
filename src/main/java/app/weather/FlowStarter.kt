/*
 * Broadcasts launcher state as named variables to another app, but only while the edge listener
 * registered in init reports it enabled. Each broadcast copies a prebuilt intent template and adds
 * a value, so the templates built in init stay unchanged. Enabling the listener pushes the current
 * screen at once.
 */
package app.weather

import android.content.Context
import android.content.Intent
import dralalio.launcher.core.LauncherContext

class FlowStarter(app: LauncherContext) {

    private val context: Context
    private val edgeManager: EdgeManager
    private val navigator: AppSettings
    private val listener: EdgeManager.Listener
    private val screenIntent: Intent
    private val mediaIntent: Intent

    init {
        context = app.appContext
        edgeManager = app.edgeManager
        navigator = app.screens
        listener = object : EdgeManager.Listener("org.kustom.wallpaper") {
            override fun onEnabled() {
                super.onEnabled()
                sendScreenState()
            }
        }
        screenIntent = createIntent("screen")
        mediaIntent = createIntent("media-player")
        // Registering last means onEnabled can fire only after the intents it copies exist.
        edgeManager.addListener(listener)
    }

    private fun createIntent(name: String): Intent {
        return Intent("org.kustom.action.SEND_VAR")
            .putExtra("org.kustom.action.EXT_NAME", "niagara-launcher")
            .putExtra("org.kustom.action.VAR_NAME", name)
    }

    fun sendMediaPlaying(playing: Boolean) {
        if (!listener.isEnabled) {
            return
        }
        // Copying the template keeps a playing value from lingering in the shared mediaIntent
        // between calls.
        context.sendBroadcast(
            Intent(mediaIntent)
                .putExtra("org.kustom.action.VAR_VALUE", playing)
        )
    }

    /** Tells KLWP which screen the launcher shows ([screen] null: the launcher is left). */
    fun sendScreenState(screen: ScreenConfig? = navigator.currentState) {
        if (!listener.isEnabled) {
            return
        }
        // -1: no screen, 0: home, 1: all, 2: any other screen
        val code = screen?.let {
            when (it) {
                ScreenConfig.HOME -> 0
                ScreenConfig.ALL -> 1
                else -> 2
            }
        } ?: -1
        context.sendBroadcast(
            Intent(screenIntent)
                .putExtra("org.kustom.action.VAR_VALUE", code)
        )
    }

    companion object

}
