/*
 * Wraps a stored Shortcut record as a launcher list entry and carries out what happens when it is
 * opened or removed. Construction runs loadFrom, which copies the record's type, flag bits and
 * labels and parses its newline-separated intent URIs into the intents array. onClick then
 * branches on type: it starts those intents as activities, sends the first one as a legacy
 * shortcut intent, opens a popup for folders, or hands the launch to the shortcut manager. Launch
 * failures are reported through ActionFallback, and getIcon reads the icon bytes back from the
 * shortcut database.
 */
package dralalio.launcher.shortcut

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import app.weather.ActionFallback
import androidx.core.content.ContextCompat
import app.weather.AppConfig
import app.weather.AppUsageRecord
import app.weather.IconRecord
import app.weather.ListItem
import app.weather.screenRect
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.icon.AdaptiveIconManager
import dralalio.launcher.scrollbar.CharKey
import dralalio.launcher.util.ActivityLaunchUtil
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.SwitchCaseException
import java.net.URISyntaxException
import kotlinx.coroutines.launch

class ShortcutItem(
    launcher: LauncherCore, info: Shortcut
) : AppUsageRecord(
    launcher = launcher,
    config = AppConfig(launcher, info.packageName, info.userSerial),
    icon = IconRecord(info.id, 2)
) {
    /**
     * Bit field copied from the record: bit 2 is read by isPinned, 0x40 by isHidden and 8 decides
     * launchable.
     */
    var flags: Int = 0
        private set
    var type: Int = 0
        private set

    /**
     * Fixed at construction, and loadFrom refuses any record whose id differs.
     */
    val shortcutId = info.shortcutId

    private var launchable = true
    /**
     * Stays empty until loadFrom finds a non-empty intentUris string.
     */
    private var intents = emptyArray<Intent>()

    /**
     * Returns true only when it has just started an asynchronous CALL_PHONE request, so the caller
     * can skip its fallback. It returns false when the flags rule it out, the intent names an
     * explicit component, the action isn't ACTION_CALL, the permission is already granted or the
     * device lacks telephony. The intent is not started again here after the request.
     */
    private fun requestPermissionIfRequired(launcher: LauncherCore, intent: Intent): Boolean {
        if (
            !FeatureFlags.disableCallPermission
            && FeatureFlags.enableCallPermission
            && intent.component == null
            && intent.action == Intent.ACTION_CALL
        ) {
            val permissions = launcher.permissionManager
            return when {
                permissions.isPermissionGranted(Manifest.permission.CALL_PHONE) -> false
                !permissions.hasTelephonyFeature() -> false
                else -> {
                    launcher.launch {
                        permissions.requestPermission(Manifest.permission.CALL_PHONE)
                    }
                    true
                }
            }
        }
        return false
    }

    /**
     * Any database exception, missing row or missing bytes yields null instead of an icon.
     */
    override fun getIcon(): Drawable? {
        val shortcut = try {
            launcher.database.shortcutDao().getShortcut(iconRecord.id)
        } catch (e: Exception) {
            null
        }
        return shortcut?.iconBytes?.let { AdaptiveIconManager.bytesToIcon(it) }
    }

    fun isDeclared(): Boolean = hasCustomLabel

    /**
     * Property initializers and init blocks run in declaration order, so shortcutId, launchable
     * and intents already hold their defaults here; declaring them below this block would reset
     * what loadFrom sets.
     */
    init {
        loadFrom(info)
    }

    /**
     * Can be called again to refresh the item, and throws IllegalArgumentException on an id
     * mismatch. An empty intentUris string leaves the previous intents in place.
     */
    fun loadFrom(info: Shortcut) {
        require(info.shortcutId == shortcutId) {
            "Shortcut id doesn't match"
        }
        type = info.shortcutType
        flags = info.flags
        setLabels(
            info.label,
            info.longLabel,
            info.sectionKey,
            null,
            0,
            CharKey(info.sectionKey),
            0,
            0
        )
        // flag 8 marks a shortcut that can't be launched directly
        launchable = (info.flags and 8) != 8
        // Bad URIs are dropped and NEW_TASK goes only to index 0, so for "a\nbad\nc" the result is
        // [a with NEW_TASK, c]. If the first URI is the bad one, no intent gets the flag.
        if (info.intentUris.isNotEmpty()) {
            intents = buildList {
                info.intentUris
                    .split("\n")
                    .forEachIndexed { index, uri ->
                        val intent = try {
                            Intent.parseUri(uri, 0).apply {
                                if (index == 0) {
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                            }
                        } catch (e: URISyntaxException) {
                            null
                        }
                        if (intent != null) {
                            add(intent)
                        }
                    }
            }.toTypedArray()
        }
    }

    /**
     * Type 3 items open a popup in onClick instead of launching.
     */
    fun isFolder(): Boolean = type == 3

    fun isPinned(): Boolean = (flags and 2) == 2

    override fun isHidden(): Boolean = (flags and 0x40) == 0x40

    /**
     * The shortcut is removed only from the dialog's confirm callback; the message depends on
     * whether it is a folder.
     */
    override fun onRemove(launcherApp: LauncherContext) {
        showRemoveConfirm(
            message = if (isFolder()) R.string.dialog_remove_folder else R.string.dialog_remove_shortcut
        ) { _, _ ->
            launcherApp.shortcutManager.removeShortcutInfo(this)
        }
    }

    override fun onClick(launcherApp: LauncherContext, view: View?, item: ListItem, bundle: Bundle?) {
        if (!launchable) {
            launcherApp.shortcutManager.showShortcutErrorMessage(this)
        } else {
            when (type) {
                // A single intent goes to startActivity and several go to startActivities as one
                // stack. onLaunched runs only when the start call returns without throwing.
                1 -> {
                    try {
                        if (intents.size == 1) {
                            ContextCompat.startActivity(launcher.appContext, intents.first(), bundle)
                        } else {
                            ContextCompat.startActivities(launcher.appContext, intents, bundle)
                        }
                        onLaunched(launcherApp, item)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                        ActionFallback.showFallback(launcher.appContext)
                    } catch (e: SecurityException) {
                        // The fallback is suppressed only when there is exactly one intent and
                        // requestPermissionIfRequired actually started a permission request.
                        if (intents.size != 1 || !requestPermissionIfRequired(launcher, intents.first())) {
                            e.printStackTrace()
                            ActionFallback.showFallback(launcher.appContext)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ActionFallback.showFallback(launcher.appContext)
                    }
                }
                // Only the first intent is sent, even when several were parsed.
                2 -> {
                    if (intents.isEmpty()) {
                        ActionFallback.logException(RuntimeException("no intent found"))
                        return
                    }
                    launcherApp.shortcutManager.sendLegacyShortcutIntent(intents.first())
                    onLaunched(launcherApp, item)
                }
                3 -> {
                    if (view != null) {
                        launcherApp.shortcutHelper.showPopup(this, view)
                    } else {
                        ActionFallback.logException(IllegalStateException("no view to show the folder from"))
                    }
                }
                0 -> {
                    if (FeatureFlags.disableCallPermission) {
                        // onLaunched runs only if startShortcut reports success. A null
                        // config.user falls back to the current user.
                        val launched = launcherApp.shortcutManager.startShortcut(
                            config.packageName,
                            shortcutId,
                            view?.screenRect,
                            ActivityLaunchUtil.getLaunchOptions(view),
                            config.user ?: launcherApp.userHelper.getCurrentUser(),
                        )
                        if (launched) {
                            onLaunched(launcherApp, item)
                        }
                    }
                }
                else -> throw SwitchCaseException(type)
            }
        }
    }

    override fun toString() = "Hg/l3gm+ZuAGdVIL(${super.toString()} Pg/l3gm+ZuAGfw='$shortcutId')"

    override fun isEditable(): Boolean = true

    fun isResizable(): Boolean = true

    override fun isMovable(): Boolean = true
}
