package app.weather

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.icon.AdaptiveIconManager
import dralalio.launcher.scrollbar.CharKey
import dralalio.launcher.util.ActivityLaunchUtil
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LauncherUtil
import common.ErrorReporter

class AppShortcut(launcher: LauncherCore, snapshot: AppSnapshot) : AppUsageRecord(
    launcher,
    AppConfig(launcher, snapshot.packageName, snapshot.user),
    IconRecord(snapshot.id, 0)
) {
    private var flags = 0

    var userSerial: Long = 0
        private set

    var hidden: Boolean = false
        private set

    val componentInfo = ShortcutTarget(snapshot.packageName, snapshot.className, config.user)

    private val usageIntent by LauncherUtil.toLazy { createLauncherIntent() }

    private val appInfoIntent by LauncherUtil.toLazy {
        if (!FeatureFlags.usageEnabled) return@toLazy null
        val intent = Intent("android.settings.action.APP_USAGE_SETTINGS")
            .putExtra(android.content.Intent.EXTRA_PACKAGE_NAME, componentInfo.packageName)
            .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        val infos = context
            .packageManager.queryIntentActivities(intent, 0)
        // Only offered when some resolving activity reports non-zero application flags
        val hasSettings = infos.any { (it?.activityInfo?.applicationInfo?.flags ?: 0) != 0 }
        if (hasSettings) intent
        else null
    }

    private val canLaunchDirectly = componentInfo.user == launcher.userHelper.getCurrentUser()

    override fun getIcon(): Drawable? {
        var icon: Drawable? = null
        try {
            val bytes = launcher.database.appDao().loadIcon(iconRecord.id)
            if (bytes != null) {
                val decoded = AdaptiveIconManager.bytesToIcon(bytes)
                if (decoded != null) {
                    decoded.setAvailable(isAvailable)
                    icon = decoded
                }
            }
        } catch (e: Exception) {
        }
        return icon
    }

    override fun isMovable(): Boolean = !hidden

    override fun isLocked(): Boolean = isEnabled

    override val isEnabled: Boolean get() = (flags and 0x300) == 0

    override val isSearchable: Boolean get() = true

    val isAvailable: Boolean get() = (flags and 0x580) == 0

    override val isLaunchable: Boolean get() = true

    override val isSystemApp: Boolean get() = (flags and 0x40) == 0x40

    val hasAppInfoIntent: Boolean get() = appInfoIntent != null

    /** The kinds of the app as bits: messages 4, music 16, browser 64, camera 256, phone 1024. */
    fun getFlags(): Long = categories.toLong()

    override fun uninstall(launcher: LauncherContext) {
        val packageUri = Uri.parse("package:${componentInfo.packageName}")
        try {
            val intent = Intent(android.content.Intent.ACTION_DELETE, packageUri)
                .setData(Uri.fromParts("package", componentInfo.packageName, componentInfo.className))
                .putExtra(Intent.EXTRA_USER, componentInfo.user)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            try {
                val intent = Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                ActionFallback.showFallback(context)
                ErrorReporter.report(e)
            }
        }
    }

    override fun launchWithBounds(launcher: LauncherContext, bounds: Rect?, bundle: Bundle?) {
        launcher.shortcutHost.startActivity(componentInfo, bounds, bundle)
    }

    fun launchFromView(view: View) {
        val intent = appInfoIntent
        if (intent != null) {
            val context = this.context
            IntentHelper.prepareIntent(intent)
            intent.sourceBounds = view.screenRect
            val opts = ActivityLaunchUtil.getLaunchOptions(view) ?: ActivityLaunchUtil.getDefaultLaunchOptions(context)
            try {
                context.startActivity(intent, opts)
            } catch (e: ActivityNotFoundException) {
                ActionFallback.showFallback(context)
            } catch (e: Exception) {
                ActionFallback.showError(context, e)
            }
        } else {
            ActionFallback.showFallback(context)
        }
    }

    override fun onClick(launcher: LauncherContext, view: View?, v: ListItem, bundle: Bundle?) {
        try {
            if (canLaunchDirectly) {
                usageIntent.sourceBounds = view?.screenRect
                context.startActivity(usageIntent, bundle)
            } else {
                launcher.shortcutHost.startActivity(componentInfo, view?.screenRect, bundle)
            }
            onLaunched(launcher, v)
        } catch (e: Exception) {
            if (!isEnabled && view != null) {
                launcher.shortcutHelper.showShapeMenu(this, view)
            } else {
                ActionFallback.showFallback(context)
            }
        }
    }

    fun bindInfo(snapshot: AppSnapshot) {
        val samePackage = snapshot.packageName == componentInfo.packageName
        if (!(samePackage && snapshot.className == componentInfo.className)) {
            throw IllegalArgumentException(
                "Component name doesn't match: ${componentInfo.componentName} vs ${ComponentName(
                    snapshot.packageName,
                    snapshot.className
                )}"
            )
        }
        hidden = (snapshot.flags and 8) != 0
        flags = snapshot.flags
        userSerial = snapshot.user
        dropIcon()
        setLabels(
            snapshot.label,
            null,
            snapshot.normalizedLabel,
            null,
            snapshot.categories,
            CharKey(snapshot.normalizedLabel),
            snapshot.storeCategory,
            snapshot.color
        )
    }

    init {
        bindInfo(snapshot)
    }

    private fun createLauncherIntent(): Intent {
        return Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(componentInfo.componentName)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
    }
}
