package dralalio.launcher.util

import android.os.Build

/**
 * What the launcher may do on the Android it runs on. Most flags stand for the platform API that the code
 * behind them needs; on a current Android (the app targets API 34, min 26) every API flag is on.
 */
object FeatureFlags {
    /**
     * Read once, when the object is first used, so every flag below is fixed for the life of the
     * process.
     */
    private val sdk = Build.VERSION.SDK_INT

    /** The current home screen: WidgetManagerV2, close-app animations from launcher intents, pinned shortcuts changed in place. */
    const val enabled = true

    /** NotificationListenerService callbacks arrive on the main thread (API 24): handled at once, not posted. */
    val runOnMainThread = sdk >= Build.VERSION_CODES.N

    /** A font change may restart the process (see [restartProcessBlocked]). */
    const val restartProcessEnabled = true

    /** An alarm can no longer start the launcher again from the background (API 29): the activity is recreated instead. */
    val restartProcessBlocked = sdk >= Build.VERSION_CODES.Q

    /** Notification channels in the ranking: badge, channel id and name, importance (API 26). */
    val channelRanking = sdk >= Build.VERSION_CODES.O

    /** The user-set importance, smart replies and smart actions of a ranking (API 29). */
    val smartRanking = sdk >= Build.VERSION_CODES.Q

    /** Suspended state and user sentiment of a ranking (API 29). */
    val extendedRanking = sdk >= Build.VERSION_CODES.Q

    /** The parent channel id of a conversation channel (API 30). */
    val parentChannelRanking = sdk >= Build.VERSION_CODES.R

    /** The notification log lists the ranking (API 26). */
    val rankingDump = sdk >= Build.VERSION_CODES.O

    /** The notification log lists the user sentiment (API 29). */
    val sentimentDump = sdk >= Build.VERSION_CODES.Q

    /** Low-priority notifications are snoozed until the batch window ends (snoozeNotification, API 26). */
    val lowPriorityBatching = sdk >= Build.VERSION_CODES.O

    /** A long press on a notification tile shows its actions. */
    const val notificationActions = true

    /** Notification access is asked for directly, without the legacy explanation dialog. */
    const val newNotificationFlow = true

    /** The notification listener itself drops removed notifications, so the actions dialog need not pass them on. */
    const val CLEANUP_ENABLED = true

    /** The system dark theme (API 29): "System" is the automatic background mode. */
    val useSystemTheme = sdk >= Build.VERSION_CODES.Q

    /** The night mode may follow the system (API 28): the light wallpaper case follows it instead of staying light. */
    val invertDarkMode = sdk >= Build.VERSION_CODES.P

    /** The "hybrid" background mode (dark on a dark wallpaper, else the system's) is offered (API 28). */
    val hybridModeEnabled = sdk >= Build.VERSION_CODES.P

    /** Wallpaper colours are missing before API 27: ThemingManager.create() takes the legacy manager there. */
    val useLegacyManager = sdk < Build.VERSION_CODES.O_MR1

    /** WallpaperManager.isSetWallpaperAllowed is asked before the wallpaper picker opens (API 24). */
    val requiresWallpaperPermission = sdk >= Build.VERSION_CODES.N

    /** Screenshots go to MediaStore with IS_PENDING (API 29), else to the app's pictures folder. */
    val useMediaStore = sdk >= Build.VERSION_CODES.Q

    /** PendingIntent.send with activity options (API 23). */
    val sendWithOptions = sdk >= Build.VERSION_CODES.M

    /** The predefined click vibration (API 29). */
    val predefinedVibration = sdk >= Build.VERSION_CODES.Q

    /** Waveform vibrations (API 26). */
    val waveformVibration = sdk >= Build.VERSION_CODES.O

    /** Adaptive icons are rendered (API 26); else the round icon of the manifest is loaded. */
    val iconRendering = sdk >= Build.VERSION_CODES.O

    /** AdaptiveIconDrawable (API 26). */
    val adaptiveIcons = sdk >= Build.VERSION_CODES.O

    /** Configuration.locales, the locale list (API 24). */
    val localeList = sdk >= Build.VERSION_CODES.N

    /** android.icu Transliterator for search keys of non-Latin labels (API 29). */
    val useTransliteration = sdk >= Build.VERSION_CODES.Q

    /** The app usage settings page, Settings.ACTION_APP_USAGE_SETTINGS (API 29). */
    val usageEnabled = sdk >= Build.VERSION_CODES.Q

    /** shouldShowRequestPermissionRationale, runtime permissions (API 23). */
    val rationaleEnabled = sdk >= Build.VERSION_CODES.M

    /** Only legacy shortcuts exist before the app shortcuts of API 25. */
    val hasLegacyShortcuts = sdk < Build.VERSION_CODES.N_MR1

    /** No deep shortcuts to store before API 25. */
    val skipShortcuts = sdk < Build.VERSION_CODES.N_MR1

    /** The launcher may host shortcuts, LauncherApps.hasShortcutHostPermission (API 25). */
    val hostSupport = sdk >= Build.VERSION_CODES.N_MR1

    /** Sesame shortcuts come as ShortcutInfo (API 25). */
    val supportsShortcuts = sdk >= Build.VERSION_CODES.N_MR1

    /** Shortcuts are pinned through LauncherApps.PinItemRequest (API 26). */
    val pinRequests = sdk >= Build.VERSION_CODES.O

    /** Shortcut config activities of every profile, LauncherApps.getShortcutConfigActivityList (API 26). */
    val multiUserShortcuts = sdk >= Build.VERSION_CODES.O

    /** Deep shortcuts are started by LauncherApps (API 25), so the legacy call shortcut needs no permission prompt. */
    val disableCallPermission = sdk >= Build.VERSION_CODES.N_MR1

    /** CALL_PHONE is a runtime permission (API 23). */
    val enableCallPermission = sdk >= Build.VERSION_CODES.M

    /** Turns off the CALL_PHONE prompt of Sesame call actions; off. */
    const val telecomDisabled = false

    /** CALL_PHONE is a runtime permission (API 23): Sesame call actions ask for it first. */
    val callsEnabled = sdk >= Build.VERSION_CODES.M

    /** The accessibility lock-screen action, GLOBAL_ACTION_LOCK_SCREEN (API 28). */
    val LOCK_ACTION_SUPPORTED = sdk >= Build.VERSION_CODES.P

    /** AudioManager.getDevices for headphone detection (API 23). */
    val AUDIO_DEVICES_SUPPORTED = sdk >= Build.VERSION_CODES.M

    /** A light navigation bar, SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR (API 26). */
    val DARK_STATUS_BAR = sdk >= Build.VERSION_CODES.O

    /** The changelog tip of the new-year update is shown. */
    const val changelogEnabled = true

    /** The clock's debug hour override shows the Android version: 10 from API 29 ... */
    val hour10Flag = sdk >= Build.VERSION_CODES.Q

    /** ... 9 from API 28 ... */
    val hour9Flag = sdk >= Build.VERSION_CODES.P

    /** ... 8 from API 27 ... */
    val altHourFlag = sdk >= Build.VERSION_CODES.O_MR1

    /** ... 8 from API 26 ... */
    val wideHourFlag = sdk >= Build.VERSION_CODES.O

    /** ... 7 from API 25 ... */
    val narrowFlag = sdk >= Build.VERSION_CODES.N_MR1

    /** ... 7 from API 24 ... */
    val tallFlag = sdk >= Build.VERSION_CODES.N

    /** ... 6 from API 23, else 5. */
    val sixFlag = sdk >= Build.VERSION_CODES.M
}
