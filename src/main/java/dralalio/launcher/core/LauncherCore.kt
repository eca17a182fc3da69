/*
 * Holds the launcher's shared base objects, built from AppComponents: the database, context,
 * prefs, remote config and helpers that need only these. It is also a main-thread coroutine scope,
 * so work launched on it is cancelled by shutdown. Shutdown calls each added listener in the order
 * added, then cancels the scope, then closes the database, so listeners can still use the
 * database. Fields are set top to bottom, so a helper can only be handed fields declared above it.
 */
package dralalio.launcher.core

import android.content.Context
import android.content.SharedPreferences

import app.weather.Analytics
import app.weather.HomeEvents
import app.weather.InsetsHelper
import app.weather.ListenerRegistry
import app.weather.PermissionManager
import app.weather.RatePromptManager
import app.weather.RegistrationManager
import app.weather.TimeClockWidget
import common.ActivityResultDispatcher
import common.UserHelper
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.icon.AdaptiveIconManager
import dralalio.launcher.savesystem.GroupSimilarLettersSetting
import dralalio.launcher.scrollbar.DefaultShortcuts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

open class LauncherCore(
    components: LauncherContext.AppComponents
) : CoroutineScope by MainScope(),
    ShutdownListener {

    val database = components.database
    val appContext = components.context
    val prefs = components.prefs
    val saveSystem = components.core
    val groupSimilarLetters = GroupSimilarLettersSetting(prefs)

    /**
     * Kept in add order; nothing here removes a listener, and one added twice runs twice.
     */
    private val shutdownListeners = ArrayList<ShutdownListener>()

    /** The live activity, for work that needs one and for the results it receives. */
    val uiController = ActivityResultDispatcher()
    /** Listeners of the home screen's minute ticks. */
    val tickListeners = ListenerRegistry()
    val permissionManager = PermissionManager(appContext, uiController)
    val scheduler = RegistrationManager(tickListeners)
    val dialogManager = DialogManager(appContext)
    val ratePrompt = RatePromptManager(
        uiController,
        appContext,
        prefs,
        saveSystem,
    )
    val eventLogger = Analytics(appContext, prefs)

    val insetsHelper = InsetsHelper(appContext, prefs)
    /** The home activity's event line. */
    val homeEvents = HomeEvents()

    val userHelper = UserHelper(appContext)
    val iconManager = AdaptiveIconManager(appContext, prefs, userHelper)
    /**
     * Gets this core while it is still being built, so fields declared below, such as
     * scrollbarHelper, are not yet set.
     */
    val timeClockWidget = TimeClockWidget(this)
    val scrollbarHelper = DefaultShortcuts(appContext)

    // Other names of the members above.
    val context: Context get() = appContext
    fun isDeclared(): Context = appContext
    @JvmName("prefsOf") fun getPrefs(): SharedPreferences = prefs
    @JvmName("preferencesOf") fun getPreferences(): SharedPreferences = prefs
    val preferences: SharedPreferences get() = prefs
    fun isPinned(): DialogManager = dialogManager

    fun addShutdownListener(listener: ShutdownListener) {
        shutdownListeners.add(listener)
    }

    override fun shutdown() {
        for (listener in shutdownListeners) { listener.shutdown() }
        // Cancels the coroutines started on this scope before the database closes.
        cancel()

        database.close()
    }
}
