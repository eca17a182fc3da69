package app.weather

import android.content.Context
import android.content.Intent
import dralalio.launcher.core.LauncherContext

class FlowStarter(app: LauncherContext) {

    private val context: Context
    private val varStore: EdgeManager
    private val settings: AppSettings
    private val listener: EdgeManager.Listener
    private val screenIntent: Intent
    private val mediaIntent: Intent

    init {
        context = app.appContext
        varStore = app.edgeManager
        settings = app.screens
        listener = object : EdgeManager.Listener("org.kustom.wallpaper") {
            override fun onEnabled() {
                super.onEnabled()
                sendScreenState()
            }
        }
        screenIntent = createIntent("screen")
        mediaIntent = createIntent("media-player")
        varStore.addListener(listener)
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
        context.sendBroadcast(
            Intent(mediaIntent)
                .putExtra("org.kustom.action.VAR_VALUE", playing)
        )
    }

    fun sendScreenState(screen: ScreenConfig? = settings.currentState) {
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

    /** The launcher is left ([screen] null: no screen) or shows [screen]: KLWP is told. */
    fun setCollector(screen: ScreenConfig?) = sendScreenState(screen)

    /** The launcher is shown again: KLWP is told which screen it shows. */
    fun start() = sendScreenState()

    companion object

}
