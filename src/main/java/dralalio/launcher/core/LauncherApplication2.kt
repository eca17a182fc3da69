package dralalio.launcher.core

import android.content.Context
import android.content.SharedPreferences
import app.weather.AppSettings
import app.weather.FabIconController
import app.weather.FlowStarter
import app.weather.IsUpToDateChecker
import app.weather.LaunchHelper
import app.weather.Navigator
import app.weather.ShortcutHelper
import app.weather.TaskerIntentHandler
import dralalio.launcher.icon.IconPackChooser
import dralalio.launcher.notification.HsiFactory
import dralalio.launcher.notification.NotificationDialogFactory
import dralalio.launcher.notification.NotificationSettings
import dralalio.launcher.notification.ReplyController
import dralalio.launcher.savesystem.RemoteConfigManager
import dralalio.launcher.scrollbar.ScrollbarPresenter
import dralalio.launcher.widget.WidgetManager
import theming.ThemingManager

class LauncherApplication2(components: AppComponents) : IconSettings(components) {

    val styleHelper = ThemingManager.create(this)
    val widgetHost = WidgetManager.create(this)
    val navigator = Navigator(this)
    val gridSettings = FabIconController(styleHelper)
    val bannerHelper = AppSettings(this)
    val themeHelper = FlowStarter(this)

    val scrollbar = ScrollbarPresenter(this, bannerHelper, gridSettings)

    private val launchHelper = LaunchHelper(this)
    val shortcutHelper = ShortcutHelper(this)
    val iconPackHelper = IconPackChooser(this)
    val statusHelper = TaskerIntentHandler(this)
    val updateChecker = IsUpToDateChecker(this)
    val notificationListenerHelper = NotificationSettings(this, bannerHelper)
    val notificationDialogs = NotificationDialogFactory(notificationListenerHelper, this)
    val replyController = ReplyController(this)
    private val badgeManager = HsiFactory(notificationListenerHelper)
    fun getBadgeManager(): HsiFactory = badgeManager

    init {
        bannerHelper.initialize()
        launchHelper.start()
    }

    class AppComponents(
        val context: Context,
        val prefs: SharedPreferences,
        val core: RemoteConfigManager,
        val config: LauncherSnapshot
    ) {
        val database = config.database
    }
}
