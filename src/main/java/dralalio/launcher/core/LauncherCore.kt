package dralalio.launcher.core

import app.weather.DataLoader
import app.weather.EventLogger
import app.weather.IconProvider
import app.weather.InsetsHelper
import app.weather.MediaLoaderFactory
import app.weather.PermissionManager
import app.weather.RatePromptManager
import app.weather.RegistrationManager
import app.weather.Settings
import app.weather.Storage
import app.weather.TimeClockWidget
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.icon.AdaptiveIconManager
import dralalio.launcher.savesystem.GroupSimilarLettersSetting
import dralalio.launcher.scrollbar.DefaultShortcuts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

open class LauncherCore(
    components: LauncherApplication2.AppComponents
) : CoroutineScope by MainScope(),
    ShutdownListener {

    val database = components.database
    val appContext = components.context
    val prefs = components.prefs
    val saveSystem = components.core
    val stateStore = GroupSimilarLettersSetting(prefs)

    val mediaLoader = MediaLoaderFactory.create {
        useCache = true
        allowNetwork = true
        preload = true
        persistent = true
    }
    val dataLoader = DataLoader()

    private val shutdownListeners = ArrayList<ShutdownListener>()

    val storage = Storage(appContext)
    val settings = Settings()
    val downloader = PermissionManager(appContext, settings)
    val scheduler = RegistrationManager(settings.isDynamic)
    val dialogManager = DialogManager(appContext)
    val notifier = RatePromptManager(
        settings,
        appContext,
        prefs,
        saveSystem,
    )
    val configStore = EventLogger(appContext, prefs)

    val importer = InsetsHelper(appContext, prefs)

    val iconProvider = IconProvider.create(appContext)
    val iconManager = AdaptiveIconManager(appContext, prefs, iconProvider)
    val appEvents = TimeClockWidget(this)
    val scrollbarHelper = DefaultShortcuts(appContext)

    fun addShutdownListener(listener: ShutdownListener) {
        shutdownListeners.add(listener)
    }

    override fun shutdown() {
        for (listener in shutdownListeners) { listener.shutdown() }
        cancel()

        database.close()
    }
}
