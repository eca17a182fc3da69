/*
 * Builds the launcher's root LauncherContext at startup. Constructing BootManager at once starts
 * three IO coroutines that load the remote config store, the default shared preferences and a
 * database-backed snapshot. finishOnMainThread then blocks until all three are ready, applies any
 * forced locale and wraps them in a LauncherContext. It then refreshes purchases and icons and
 * runs version migrations keyed on a stored integer. Finally it either runs first-run setup or
 * shows pending dialogs before marking startup complete.
 */
package dralalio.launcher.core

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import androidx.core.content.edit
import dralalio.launcher.purchase.PurchaseFeature
import dralalio.launcher.savesystem.LauncherDatabase
import dralalio.launcher.savesystem.RemoteConfigManager
import dralalio.launcher.util.FeatureFlags
import app.weather.DeviceFlags
import common.FirstRunSetup
import common.ResetAction
import app.weather.setLocale
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class BootManager(context: Context) : CoroutineScope by MainScope() {

    /**
     * The background loads capture the application context rather than whatever context the caller
     * passed.
     */
    private val appContext: Context = if (context is Application) context else context.applicationContext
    /**
     * Property initializers run in order, so appContext must be declared first; the loads start
     * during construction, well before finishOnMainThread is called.
     */
    private val pendingConfig = createPendingConfig(appContext)

    /**
     * Holds the three in-flight loads; nothing here starts them, it only collects their results.
     */
    class PendingConfig(
        private val context: Context,
        private val saveStore: Deferred<RemoteConfigManager>,
        private val preferences: Deferred<SharedPreferences>,
        private val extras: Deferred<LauncherSnapshot>
    ) {
        // All three loads already run concurrently, so the wait is roughly that of the slowest
        // one; a failure in any load is rethrown here.
        suspend fun await(): LauncherContext.AppComponents {
            val sharedPreferences = preferences.await()
            val saveStore = saveStore.await()
            val snapshot = extras.await()

            return LauncherContext.AppComponents(
                context,
                sharedPreferences,
                saveStore,
                snapshot,
            )
        }
    }

    /**
     * Example: stored 400 runs every migration block with a threshold above 400. A tablet already
     * at 452 replays the 451-to-452 step, and since no block in migrateSettings matches 451, that
     * step only rewrites the version key and launches the deferred hook.
     */
    private fun checkVersionAndMigrate(app: LauncherContext) {
        // A fresh install returns 452 here, so it skips migration entirely.
        val stored = getStoredVersion(app)

        if (stored != 452) {
            migrateSettings(app, stored, 452)
        } else if (DeviceFlags.isTablet()) {
            migrateSettings(app, 451, 452)
        }
    }

    /**
     * Emulators always get setup. Otherwise state 1 means done and 0 means needed; any other value
     * fails the check with IllegalStateException.
     */
    private fun isBootSetupNeeded(app: LauncherContext): Boolean {
        if (DeviceFlags.isEmulator()) return true
        val status = getBootState(app.prefs)
        if (status == 1) return false
        check(status == 0)
        return true
    }

    /**
     * runBlocking holds the calling thread until the IO loads finish and the whole startup
     * sequence below has run.
     */
    fun finishOnMainThread(): LauncherContext = runBlocking {
        val config = pendingConfig.await()
            .also { components ->
                val lang = components.prefs.getString("dralalio.launcher.key.FORCED_LOCALE", null)
                // The forced language is applied to the context's resources before LauncherContext
                // is built from them.
                if (lang != null) {
                    components.context.resources.setLocale(Locale.forLanguageTag(lang))
                }
            }

        val app = LauncherContext(config)

        app.apply {
            purchaseManager.refreshPurchases()
            purchaseManager.checkAvailability()
            iconManager.clearBlacklist()
            if (DeviceFlags.hasLegacyIcons())
                ResetAction(app, ResetAction.Target.ALL_ICONS)

            // Migration runs before the setup check, on both the first-run and returning paths.
            checkVersionAndMigrate(this)

            if (isBootSetupNeeded(this)) {
                FirstRunSetup(this, DeviceFlags.isEmulator())
            } else {
                dialogManager.showNext()
                styleHelper.onWallpaperRefresh()

                // Labels are reset only for returning users, and only when the tracker reports a
                // changed system state.
                if (SystemStateTracker(this).hasStateChanged())
                    ResetAction(this, ResetAction.Target.ALL_LABELS)
            }

            if (DeviceFlags.isGridEnabled())
                purchaseManager.update(null, PurchaseFeature.UNKNOWN)

            // Called last, after migrations and setup or dialogs have been triggered.
            startup.complete()
        }
    }

    /**
     * Zero is treated as "never stored" and is replaced by the current version.
     */
    private fun getStoredVersion(app: LauncherContext): Int {
        val current = app.prefs.getInt("dralalio.launcher.key.VERSION_NAME", 0)
        if (current != 0) return current

        app.prefs.edit {
            putInt("dralalio.launcher.key.VERSION_NAME", 452)
        }
        return 452
    }

    /**
     * Every block whose threshold the old version falls under runs, all in one editor applied at
     * the end. Later puts overwrite earlier ones. With oldVersion 125, the <=125 block may set
     * BP_APP_SHORTCUTS_INITIALIZED true, but the <=136 block then sets it false. Reads through
     * app.prefs see pre-migration values.
     */
    private fun migrateSettings(app: LauncherContext, oldVersion: Int, newVersion: Int) {
        app.prefs.edit {
            putInt("dralalio.launcher.key.VERSION_NAME", newVersion)

            if (oldVersion <= 119) remove("dralalio.launcher.key.HIGH_USAGE_COUNT")

            if (oldVersion <= 120) app.widgetHost.reset()

            if (oldVersion <= 125 && !FeatureFlags.hasLegacyShortcuts && app.prefs.getBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)) {
                putBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", true)
                putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
            }

            if (oldVersion <= 136) {
                putBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", false)
                putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
            }

            if (oldVersion <= 140) {
                putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
            }

            if (oldVersion <= 157) {
                remove("dralalio.launcher.key.CHANGELOG_VERSION_CODE")
                putInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 156)
                // Resetting WALLPAPER_IS_PRIMARY_TEXT_COLOR_LIGHT is in the
                // "oldVersion < 410" block.
            }

            if (oldVersion <= 161) {
                putBoolean("dralalio.launcher.key.NEW_YEAR_SPECIAL", true)
            }

            if (oldVersion < 290) {
                // The old preference is read before the pending removal below is applied.
                if (app.prefs.getBoolean("dralalio.launcher.key.LIMIT_MOST_USED_APPS", false))
                    putBoolean("dralalio.launcher.key.SHOW_MOST_USED_APPS", false)

                remove("dralalio.launcher.key.LIMIT_MOST_USED_APPS")
            }

            if (oldVersion < 340) {
                ResetAction(app, ResetAction.Target.APP_FLAGS)
            }

            if (oldVersion < 390) {
                remove("dralalio.launcher.key.WEATHER_ALLOW_LEGACY")
            }

            if (oldVersion < 401 && app.prefs.getBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)) {
                // Versions below 400 always clear the flag; exactly 400 clears it only when widget
                // swapping is not allowed.
                if (oldVersion < 400 || !app.widgetHost.isWidgetSwapAllowed)
                    putBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)
            }

            if (oldVersion < 410) {
                remove("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR_UNDERNEATH_WHITE_TEXT")
                remove("dralalio.launcher.key.WALLPAPER_IS_PRIMARY_TEXT_COLOR_LIGHT")

                app.updateChecker.firstStartTime = (
                        try {
                            app.context.packageManager
                                    .getPackageInfo("dralalio.launcher", 0)
                                    .firstInstallTime
                        } catch (exception: PackageManager.NameNotFoundException) {
                            // Falls back to the current time if the package lookup fails.
                            System.currentTimeMillis()
                        }
                )

                app.homeGrid.reload(app)
            }

            if (oldVersion <= 430) {
                remove("dralalio.launcher.key.KEY_ATLEAST_NOUGAT_MR1_v2")
            }

            if (oldVersion < 424) {
                app.styleHelper.checkWallpaperUpdate(true)
            }

            if (oldVersion < 450) {
                app.homeGrid.rebind(app)
                app.screens.reset()
            }
        }

        // Launched after the edit block has been applied, so the deferred work sees the new
        // version key.
        app.launch {
            runDeferredMigrations(
                    oldVersion, app, newVersion)
        }
    }

    private suspend fun runDeferredMigrations(
        oldVersion: Int,
        app: LauncherContext,
        newVersion: Int
    ) {
    }

    /**
     * Each async runs on this MainScope but on the IO dispatcher, and starts eagerly, which is why
     * construction alone begins the loads.
     */
    private fun createPendingConfig(context: Context): PendingConfig {
        return PendingConfig(
                context,
                this.async(Dispatchers.IO) {
                    RemoteConfigManager(context)
                },
                this.async(Dispatchers.IO) {
                    PreferenceManager.getDefaultSharedPreferences(context)
                },
                this.async(Dispatchers.IO) {
                    LauncherSnapshot(LauncherDatabase.createDatabase(context))
                }
        )
    }

    companion object {
        fun getBootState(preferences: SharedPreferences): Int {
            // An unset value reads as 0, which isBootSetupNeeded treats as setup still needed.
            return preferences.getInt("dralalio.launcher.key.BOOT_STATE", 0)
        }
    }
}
