package dralalio.launcher.core

import android.content.Context
import android.content.SharedPreferences
import app.weather.AppSettings
import app.weather.CalendarEventProvider
import app.weather.CalendarManager
import app.weather.Categories
import app.weather.CheckAppsChangedTask
import app.weather.EdgeManager
import app.weather.EventsListener
import app.weather.FabIconController
import app.weather.FlowStarter
import app.weather.GridConfig
import app.weather.HomeGrid
import app.weather.HomeScreen
import app.weather.IsUpToDateChecker
import app.weather.ItemSettings
import app.weather.LaunchHelper
import app.weather.Navigator
import app.weather.OnboardingFlags
import app.weather.ShortcutHelper
import app.weather.ShortcutHost
import app.weather.TaskerIntentHandler
import app.weather.TileFeedback
import app.weather.UsageManager
import app.weather.WeatherManager
import dralalio.launcher.R
import dralalio.launcher.backend.AccountService
import dralalio.launcher.backend.model.common.WebSocketCodec
import app.weather.WeatherCallback
import app.weather.WeatherProvider
import dralalio.launcher.icon.IconPackChooser
import dralalio.launcher.lock_screen.LockScreenManager
import dralalio.launcher.notification.HsiFactory
import dralalio.launcher.notification.NotificationDialogFactory
import dralalio.launcher.notification.NotificationSettings
import dralalio.launcher.notification.ReplyController
import dralalio.launcher.purchase.PurchaseManager
import dralalio.launcher.savesystem.RemoteConfigManager
import dralalio.launcher.scrollbar.ScrollbarPresenter
import dralalio.launcher.sesame.SesameIntegration
import dralalio.launcher.shortcut.ShortcutManager
import dralalio.launcher.text.FontManager
import dralalio.launcher.util.LocationSettings
import dralalio.launcher.util.NetworkMonitor
import dralalio.launcher.widget.WidgetManager
import theming.ThemingManager
import kotlinx.coroutines.Job
import okhttp3.OkHttpClient
import kotlinx.serialization.json.Json

/** The launcher's object graph. */
class LauncherContext(components: AppComponents) : IconSettings(components) {

    /** The launcher's items, loaded from the boot snapshot: built first, as the parts below read it. */
    val homeGrid = HomeGrid(this, components.config)
    /** The purchase state that every Pro gate asks; built early, as the parts below listen to it. */
    val purchaseManager = PurchaseManager(this, components.config.purchases)
    /** Tells the parts below when the apps they work with (Sesame, KLWP, Tasker, ...) come and go. */
    val edgeManager = EdgeManager(this)
    /**
     * Properties are built in the order written, so each may only take those above it; moved above
     * one of its inputs, it would be handed null.
     */
    val fonts = FontManager(this, appContext, prefs, purchaseManager, uiController)
    val lockScreenManager = LockScreenManager(this, purchaseManager)
    val sesame = SesameIntegration(this, edgeManager)
    val styleHelper = ThemingManager.create(this)
    val widgetHost = WidgetManager.create(this)
    val navigator = Navigator(this)
    val fabIconController = FabIconController(styleHelper)
    /** The screens of the launcher list (home, search, all apps, ...): the one shown, and the moves between them. */
    val screens = AppSettings(this)
    /** Hands KLWP (Kustom) the screen shown and whether media plays, as its variables. */
    val flowStarter = FlowStarter(this)

    /**
     * Takes screens and fabIconController, so it must stay below both.
     */
    val scrollbar = ScrollbarPresenter(this, screens, fabIconController)

    val launchHelper = LaunchHelper(this)
    val shortcutHelper = ShortcutHelper(this)
    val iconPackHelper = IconPackChooser(this)
    val taskerIntentHandler = TaskerIntentHandler(this)
    val updateChecker = IsUpToDateChecker(this)
    val shortcutHost = ShortcutHost(this)
    val categories = Categories(this)
    val shortcutManager = ShortcutManager(this, shortcutHost, sesame)
    val usageManager = UsageManager(this)
    /**
     * Takes screens, and notificationDialogs and badgeManager take it in turn, so these keep their
     * order.
     */
    val notificationListenerHelper = NotificationSettings(this, screens)
    val notificationDialogs = NotificationDialogFactory(notificationListenerHelper, this)
    val replyController = ReplyController(this)
    private val badgeManager = HsiFactory(notificationListenerHelper)
    fun getBadgeManager(): HsiFactory = badgeManager
    /** Done once the boot has finished (BootManager). */
    val startup = Job()
    /**
     * ignoreUnknownKeys lets answers carry fields the models lack; the module registers the
     * WebSocket message types.
     */
    val json = Json { ignoreUnknownKeys = true; serializersModule = WebSocketCodec.module }
    val networkMonitor = NetworkMonitor(appContext)
    val locationSettings = LocationSettings(appContext)
    val auth = AccountService(appContext.getString(R.string.weather_server_token))
    val weather = WeatherManager(this)
    val onboarding = OnboardingFlags(this, purchaseManager)
    /** The weather at a glance and the agenda's forecast; a change rebinds the home tiles. */
    val weatherProvider = WeatherProvider(WeatherCallback { screens.refreshAdapter() }, this)
    val calendarManager = CalendarManager(this)
    /** The next events at a glance; a change rebinds the home tiles. */
    val calendarProvider = CalendarEventProvider(EventsListener { screens.refreshAdapter() }, this)
    /** The news stream's connection to the feed service (StreamModel). */
    val client = OkHttpClient()
    /** The home screen with its tiles, as the settings dialogs reach it. */
    val homeScreen: HomeScreen get() = screens.homeScreen
    /** The home screen's layout: where its content starts. */
    fun getGridConfig(): GridConfig = insetsHelper
    /** The home list's feel of a picked-up tile. */
    val tileFeedback = TileFeedback()
    private val itemSettings = ItemSettings(prefs)
    /** The switches of the items' popup (all shortcuts, swipe actions). */
    fun settings(): ItemSettings = itemSettings

    // Other names of the members above.
    val purchaseState: PurchaseManager get() = purchaseManager
    val premiumManager: PurchaseManager get() = purchaseManager
    fun purchaseManager(): PurchaseManager = purchaseManager

    /**
     * Runs after every property above is built, so all parts exist before widgets load and
     * listeners register.
     */
    init {
        widgetHost.loadWidgets(components.config.widgets)
        screens.initialize()
        homeGrid.addListener(navigator)
        launchHelper.start()
        homeGrid.addListener(screens)
        // Built only for its effect; the instance is not kept.
        CheckAppsChangedTask(this, shortcutHost)
        saveSystem.fetchConfig()
    }

    class AppComponents(
        val context: Context,
        val prefs: SharedPreferences,
        val core: RemoteConfigManager,
        val config: LauncherSnapshot
    ) {
        /**
         * The snapshot's database, reachable from the components before the graph is built.
         */
        val database = config.database
    }
}
