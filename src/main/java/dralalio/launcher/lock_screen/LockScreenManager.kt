/*
 * Decides how the launcher locks the screen: either a root shell sends a power key event, or the
 * accessibility service LockScreenService does it, and a dialog guides the user when neither
 * works. Two flags, actionEnabled and useWorkaround, are read from shared preferences at
 * construction and kept in sync by the change listener registered in init. Because of that
 * listener, toggleWorkaroundPref only writes the preference, and the field follows through
 * onSharedPreferenceChanged. determineUseWorkaroundAutomatically adjusts useWorkaround in memory
 * from the feature flag, the enabled flag and installed packages, and tryLock reads both flags on
 * every call.
 */
package dralalio.launcher.lock_screen

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.SharedPreferences
import android.provider.Settings
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.purchase.PurchaseManager
import dralalio.launcher.util.ActivityLaunchUtil
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LauncherUtil
import com.topjohnwu.superuser.Shell
import common.Logger
import common.addSettingsExtras
import common.highlightSettingsEntry
import app.weather.screenRect
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LockScreenManager(private val launcher: LauncherCore, private val purchaseManager: PurchaseManager) : SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Whether the lock action is turned on; tryLock returns false while this is false.
     */
    private var actionEnabled = loadActionEnabledPref()

    /**
     * Whether tryLock goes through the root shell rather than the accessibility service.
     */
    private var useWorkaround = loadUseWorkaroundPref()

    init {
        // This registration is what keeps both fields in step with later preference edits made
        // anywhere in the app.
        launcher.prefs.registerOnSharedPreferenceChangeListener(this)
    }

    fun shouldUseWorkaround(): Boolean {
        return lockActionSupported || useWorkaround
    }

    /**
     * Sets useWorkaround in memory only, without writing the preference, so a later change to that
     * preference replaces the result. Example: with the lock action unsupported and actionEnabled
     * false, one installed package from the list sets it to true, and none sets it to false.
     */
    suspend fun determineUseWorkaroundAutomatically() {
        if (lockActionSupported) {
            if (useWorkaround) {
                useWorkaround = false
            }
        } else if (actionEnabled) {
            if (!useWorkaround) {
                useWorkaround = true
            }
        } else {
            // check for presence of common superuser-related apps
            val apps = arrayListOf(
                    "com.topjohnwu.magisk", // magisk
                    "eu.chainfire.supersu", // supersu
                    "com.keramidas.TitaniumBackup", // titanium backup
                    "me.twrp.twrpapp", // twrp
                    "dev.ukanth.ufirewall", // afwall+
                    "com.oasisfeng.greenify", // greenify
                    "org.adaway" // adaway
            )

            // The package lookup runs on the IO dispatcher so the database query does not block
            // the caller's thread.
            val hasAtLeastOneApp = withContext(Dispatchers.IO) {
                launcher.database.appDao().hasAnyPackage(apps)
            }
            if (hasAtLeastOneApp != useWorkaround) {
                useWorkaround = hasAtLeastOneApp
            }
        }
    }

    /**
     * Writes the negation of the current field; the field itself changes only once the listener
     * fires for this key.
     */
    fun toggleWorkaroundPref() {
        launcher.prefs.edit().apply {
            putBoolean("dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND", !useWorkaround)
            apply()
        }
    }

    /**
     * Returns false when the action is disabled, the purchase check fails, or neither lock path
     * applies. It returns true once a lock attempt or dialog has been started, even though the
     * root path finishes asynchronously after this returns.
     */
    fun tryLock(): Boolean {
        if (!actionEnabled || !purchaseManager.title.isActive()) {
            return false
        }

        if (useWorkaround) {
            launcher.launch {
                // sends the power key event through a root shell
                val rootAllowed = suspendCoroutine<Boolean> { cont ->
                    Shell.cmd("input keyevent 26")
                            .submit(RootCheckCallback(cont))
                }
                // When root is refused, the user is pointed to the accessibility service if the
                // feature flag allows it, otherwise shown the explanation dialog.
                if (!rootAllowed) {
                    if (lockActionSupported) {
                        showEnableDialog()
                    } else {
                        showWorkaroundDialog()
                    }
                }
            }
        } else if (lockActionSupported && FeatureFlags.LOCK_ACTION_SUPPORTED) {
            val service = LockScreenService.instance
            // A null instance means no running service. If the system still lists it as enabled,
            // the broken-accessibility dialog is shown; otherwise the user is asked to enable it.
            if (service == null) {
                if (isServiceEnabled()) {
                    showSuperuserDialog()
                } else {
                    showEnableDialog()
                }
            } else if (!service.lockScreen()) {
                // A failed lockScreen call is only reported, and tryLock still returns true.
                Logger.showLockScreenFailed(launcher.isDeclared())
            }
        } else {
            return false
        }
        return true
    }

    private fun isServiceEnabled(): Boolean {
        return LauncherUtil.isComponentEnabled(launcher.isDeclared(), LockScreenService::class.java, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
    }

    private fun showWorkaroundDialog() {
        launcher.dialogManager.show {
            setTitleRes(R.string.lock_screen_failed)
            setHeaderIconRes(R.mipmap.ic_launcher, false)
            setMessageRes(R.string.lock_screen_workaround_summary)
            setPositiveButton(R.string.button_ok) { _, _ -> }
        }
    }

    private fun showSuperuserDialog() {
        val context = launcher.isDeclared()
        launcher.dialogManager.show(builder = AccessibilityBrokenDialog(context))
    }

    private fun showEnableDialog() {
        launcher.dialogManager.show {
            setTitleRes(R.string.accessibility_service_disabled)
            setHeaderIconRes(R.mipmap.ic_launcher, false)
            setMessageRes(R.string.accessibility_service_summary)

            // Turning the workaround off first lets the next tryLock take the service path;
            // settings open only if the service is still disabled.
            setPositiveButton(R.string.button_change_settings) { _, v ->
                if (useWorkaround) {
                    // turn off workaround
                    toggleWorkaroundPref()
                }
                if (!isServiceEnabled()) {
                    openAccessibilitySettings(v)
                }
            }
        }
    }

    private fun openAccessibilitySettings(v: View?) {
        val context = launcher.isDeclared()
        val component = ComponentName(context, LockScreenService::class.java).flattenToString()
        val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        intent.highlightSettingsEntry(component)
        intent.addSettingsExtras()
        intent.sourceBounds = v?.screenRect

        // Falls back to default launch options when none can be derived from the view.
        val options = ActivityLaunchUtil.getLaunchOptions(v) ?: ActivityLaunchUtil.getDefaultLaunchOptions(context)

        // A missing settings screen and any other failure are reported to the user instead of
        // propagating.
        try {
            context.startActivity(intent, options)
        } catch (e: ActivityNotFoundException) {
            Logger.showActivityNotFound(context)
        } catch (e: Exception) {
            Logger.showError(context, e)
        }
    }

    private fun loadActionEnabledPref(): Boolean {
        return launcher.prefs.getBoolean("dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED", false)
    }

    private fun loadUseWorkaroundPref(): Boolean {
        return launcher.prefs.getBoolean("dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND", false)
    }

    /**
     * Reloads only the field whose key changed; other keys and a null key are ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        when (key) {
            "dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED" -> {
                actionEnabled = loadActionEnabledPref()
            }
            "dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND" -> {
                useWorkaround = loadUseWorkaroundPref()
            }
        }
    }

    companion object {

        /**
         * Read once when the class loads, so every instance shares the same value.
         */
        private val lockActionSupported = FeatureFlags.LOCK_ACTION_SUPPORTED

        init {
            // Runs once at class load, before tryLock can reach its Shell.cmd call.
            if (!lockActionSupported) {
                Shell.Config.setFlags(8)
                Shell.Config.verboseLogging(false)
            }
        }
    }
}
