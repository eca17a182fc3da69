/*
 * Wraps the platform LauncherApps service so the launcher can list launchable activities, query,
 * start and pin app shortcuts, and turn package events into batches of changes. On construction it
 * registers for host shutdown and LauncherApps callbacks; shutdown() removes the callback
 * registration. Package callbacks build TimedKey values from the package name and user serial, and
 * pass them through dispatchChange, which constructs one task per PackageChange kind.
 * Shortcut-change callbacks collect keys in pendingChanges and hand them to listener one second
 * after the first key arrives. Every shortcut query goes through queryShortcuts, which wraps each
 * platform ShortcutInfo in a ShortcutInfoItem and returns an empty list when the service call
 * throws a SecurityException or IllegalStateException.
 */
package app.weather

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.UserHandle
import android.widget.Toast
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.ShutdownListener
import dralalio.launcher.icon.IconGenerator
import dralalio.launcher.shortcut.AppShortcutInfo
import dralalio.launcher.shortcut.ShortcutInfoItem
import dralalio.launcher.shortcut.ShortcutConfigActivityItem
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.UniqueList
import java.util.Collections

class ShortcutHost(private val host: LauncherContext)
    : LauncherApps.Callback(), ShutdownListener {
    private val context = host.appContext
    private val launcherApps: LauncherApps =
            context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps

    /**
     * Registration happens as soon as the object exists, so callbacks can arrive without any
     * further setup call.
     */
    init {
        host.addShutdownListener(this)
        launcherApps.registerCallback(this)
    }

    /**
     * A null packageName asks LauncherApps for every package. With one user the list is returned
     * directly; otherwise the lists are concatenated in the order getUsers() returns the profiles.
     */
    fun getActivities(packageName: String? = null): List<LauncherActivityInfo> {
        val users: List<UserHandle> = host.userHelper.getUsers()
        return if (users.size == 1) {
            getActivitiesForUser(packageName, users.single())
        } else {
            val activities = mutableListOf<LauncherActivityInfo>()
            for (profile in users) {
                activities.addAll(getActivitiesForUser(packageName, profile))
            }
            activities
        }
    }

    /**
     * A null user gives an empty list without calling the service.
     */
    fun getActivitiesForUser(packageName: String?, user: UserHandle?): List<LauncherActivityInfo> {
        return if (user == null) {
            emptyList()
        } else launcherApps.getActivityList(packageName, user)
    }

    /**
     * Any failure while unregistering is logged and swallowed, so shutdown never throws from here.
     */
    override fun shutdown() {
        try {
            launcherApps.unregisterCallback(this)
        } catch (e: Exception) {
            ActionFallback.logException(e)
        }
    }

    /**
     * Each change kind constructs its own task from the same key list; only the ADD task also
     * receives this host.
     */
    fun dispatchChange(items: List<TimedKey>, type: PackageChange) {
        when (type) {
            PackageChange.ADD -> {
                InsertToDbTask(host, this, items)
            }
            PackageChange.REMOVE_DISABLE -> {
                DisableShortcutsTask(host, items)
            }
            PackageChange.REMOVE_HIDE -> {
                HideShortcutsTask(host, items)
            }
            PackageChange.REMOVE_DELETE -> {
                DeleteShortcutsTask(host, items)
            }
        }
    }

    fun startActivity(item: ShortcutTarget, r: Rect?, opts: Bundle?) {
        launcherApps.startMainActivity(item.componentName,
                item.user, r, opts)
    }

    /**
     * Lists only the activities of the target's package for its user and returns the entry whose
     * component matches exactly, or null when none matches or the user is null.
     */
    fun findActivityInfo(item: ShortcutTarget): LauncherActivityInfo? {
        val cn = item.componentName
        val activities = getActivitiesForUser(cn.packageName, item.user)
        for (info in activities) {
            if (info.componentName == cn) {
                return info
            }
        }
        return null
    }

    /**
     * Returns true whenever the hostSupport flag is off. When it is on, the permission check
     * counts as false if the service throws either of the two caught exceptions.
     */
    fun canHostShortcuts(): Boolean {
        if (FeatureFlags.hostSupport) {
            return try {
                launcherApps.hasShortcutHostPermission()
            } catch (e: SecurityException) {
                ActionFallback.logException(e, "Failed to make shortcut manager call")
                false
            } catch (e: IllegalStateException) {
                ActionFallback.logException(e, "Failed to make shortcut manager call")
                false
            }
        }
        return true
    }

    fun getShortcuts(packageName: String?, user: UserHandle?): List<AppShortcutInfo> {
        return queryShortcuts(shortcutQueryFlags, packageName, user)
    }

    /**
     * FLAG_GET_KEY_FIELDS_ONLY asks the platform for key fields only, so these results are lighter
     * than those of getAllStoredShortcuts. Passing a null package means queryShortcuts applies no
     * package, activity or id filter.
     */
    fun getAllShortcuts(): List<AppShortcutInfo> {
        val users = host.userHelper.getUsers()
        if (users.size == 1) {
            return queryShortcuts(shortcutQueryFlags or LauncherApps.ShortcutQuery.FLAG_GET_KEY_FIELDS_ONLY,
                    null, users.single())
        }
        val shortcuts = mutableListOf<AppShortcutInfo>()
        for (user in users) {
            shortcuts.addAll(queryShortcuts(shortcutQueryFlags or LauncherApps.ShortcutQuery.FLAG_GET_KEY_FIELDS_ONLY,
                    null, user))
        }
        return shortcuts
    }

    /**
     * Returns true only when the platform call returns normally. The three caught exceptions show
     * the shortcut error and return false; any other exception reaches the caller.
     */
    fun startShortcut(packageName: String?, shortcutId: String?, r: Rect?,
                      opts: Bundle?, user: UserHandle?): Boolean {
        try {
            launcherApps.startShortcut(packageName, shortcutId, r, opts, user)
        } catch (e: SecurityException) {
            ActionFallback.showShortcutError(context)
            return false
        } catch (e: IllegalStateException) {
            ActionFallback.showShortcutError(context)
            return false
        } catch (e: ActivityNotFoundException) {
            ActionFallback.showShortcutError(context)
            return false
        }
        return true
    }

    /**
     * The specific ActivityNotFoundException must be caught before the general Exception, or the
     * fallback would never be shown.
     */
    fun startAppDetails(item: ShortcutTarget, r: Rect?, opts: Bundle?) {
        try {
            launcherApps.startAppDetailsActivity(item.componentName,
                    item.user, r, opts)
        } catch (e: ActivityNotFoundException) {
            ActionFallback.showFallback(context)
        } catch (e: Exception) {
            Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The return inside forEach leaves the whole method, so the first matching shortcut is
     * returned. Because queryShortcuts sets ids only when packageName is non-null, the id filter
     * applies only when a package is given.
     */
    fun getShortcut(packageName: String?, user: UserHandle?, shortcutId: String): AppShortcutInfo? {
        if (user != null) {
            queryShortcuts(shortcutQueryFlags, packageName, user,
                    ids = Collections.singletonList(shortcutId))
                    .forEach { return it }
        }
        return null
    }

    fun getPinnedShortcuts(packageName: String?, user: UserHandle?): List<AppShortcutInfo> {
        return queryShortcuts(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED, packageName, user)
    }

    /**
     * The two branches build different item kinds from different sources. With multiUserShortcuts,
     * a null filter scans every profile, a filter without a user scans none, and a profile other
     * than the current one keeps only apps targeting Android O or later. The index passed to each
     * item is its position in that profile's own list.
     */
    fun getShortcutConfigActivities(filter: AppConfig?,
                                    iconGen: IconGenerator): List<AppUsageRecord> {
        val packageManager = context.packageManager
        if (FeatureFlags.multiUserShortcuts) {
            val current: UserHandle = host.userHelper.getCurrentUser()
            val activities = mutableListOf<AppUsageRecord>()
            val packageName = filter?.packageName
            for (profile in if (filter == null) host.userHelper.getUsers() else {
                val user = filter.user
                if (user != null) Collections.singletonList(user) else emptyList()
            }) {
                val isMainUser = profile == current
                val configs = launcherApps.getShortcutConfigActivityList(packageName, profile)
                for ((index, info) in configs.withIndex()) {
                    if (isMainUser || info.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.O) {
                        activities.add(ShortcutConfigActivityItem.LauncherActivityShortcut(
                                host, info, index, iconGen))
                    }
                }
            }
            return activities
        } else {
            // A filter whose user is null also differs from the current user, so it returns an
            // empty list here.
            if (filter != null && filter.user != host.userHelper.getCurrentUser()) {
                return emptyList()
            }
            val activities = mutableListOf<AppUsageRecord>()
            // The index is the position in the full resolve list, so filtering leaves gaps. For
            // example, resolved [a, b, c] with filter b gives a single item with index 1.
            val resolveInfos = packageManager.queryIntentActivities(Intent(Intent.ACTION_CREATE_SHORTCUT), 0)
            for ((index, info) in resolveInfos.withIndex()) {
                if (filter == null || filter.packageName == info.activityInfo.packageName) {
                    activities.add(ShortcutConfigActivityItem.ActivityShortcut(
                            host, info.activityInfo, packageManager, index, iconGen))
                }
            }
            return activities
        }
    }

    /**
     * Returns null when the caller may not obtain the intent.
     */
    fun getShortcutConfigIntent(info: LauncherActivityInfo?): IntentSender? {
        return try {
            launcherApps.getShortcutConfigActivityIntent(info)
        } catch (e: SecurityException) {
            null
        }
    }

    /**
     * Same traversal as getAllShortcuts, but without the key-fields-only flag, so full shortcut
     * data is returned.
     */
    fun getAllStoredShortcuts(): List<AppShortcutInfo> {
        val users = host.userHelper.getUsers()
        if (users.size == 1) {
            return queryShortcuts(shortcutQueryFlags, null, users.single())
        }
        val shortcuts = mutableListOf<AppShortcutInfo>()
        for (user in users) {
            shortcuts.addAll(queryShortcuts(shortcutQueryFlags, null, user))
        }
        return shortcuts
    }

    /**
     * Both an added and a changed package are treated as ADD.
     */
    override fun onPackageAdded(packageName: String, user: UserHandle) {
        enqueueChange(TimedKey(packageName,
                host.userHelper.getUserSerial(user)), PackageChange.ADD)
    }

    override fun onPackageChanged(packageName: String, user: UserHandle) {
        enqueueChange(TimedKey(packageName,
                host.userHelper.getUserSerial(user)), PackageChange.ADD)
    }

    /**
     * A removed package is dispatched as REMOVE_HIDE, not REMOVE_DELETE.
     */
    override fun onPackageRemoved(packageName: String, user: UserHandle) {
        enqueueChange(TimedKey(packageName,
                host.userHelper.getUserSerial(user)), PackageChange.REMOVE_HIDE)
    }

    /**
     * One-shot flag set through setSkipAvailableEvent and cleared by the next onPackagesAvailable.
     */
    private var skipAvailableEvent = false

    /**
     * When the flag is set, the given package list is ignored and a CheckAppsChangedTask is
     * constructed instead; later events take the normal path again.
     */
    override fun onPackagesAvailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) {
        if (skipAvailableEvent) {
            // Once after the flag is set, run a full app check instead of the per-package update
            skipAvailableEvent = false
            CheckAppsChangedTask(host, this)
            return
        }
        enqueuePackageChanges(packageNames, user, PackageChange.ADD)
    }

    /**
     * Suspension is treated as REMOVE_DISABLE, and unsuspension below as ADD.
     */
    override fun onPackagesSuspended(packageNames: Array<out String>?, user: UserHandle) {
        super.onPackagesSuspended(packageNames, user)
        enqueuePackageChanges(packageNames!!, user, PackageChange.REMOVE_DISABLE)
    }

    override fun onPackagesUnavailable(packageNames: Array<out String>, user: UserHandle?, replacing: Boolean) {
    }

    override fun onPackagesUnsuspended(packageNames: Array<out String>?, user: UserHandle) {
        super.onPackagesUnsuspended(packageNames, user)
        enqueuePackageChanges(packageNames!!, user, PackageChange.ADD)
    }

    /**
     * Open batch of shortcut-change keys; null when no delayed delivery is pending.
     */
    private var pendingChanges: UniqueList<TimedKey>? = null

    /**
     * Only the first key of a batch posts the delayed delivery, because the post happens only when
     * add succeeds and the list then holds one key. For example, changes for p1 at 0 ms and p2 at
     * 300 ms give one post, and listener gets [p1, p2] at about 1000 ms. The no-argument Handler
     * uses the calling thread's Looper.
     */
    override fun onShortcutsChanged(packageName: String, shortcuts: List<ShortcutInfo?>, user: UserHandle) {
        super.onShortcutsChanged(packageName, shortcuts, user)
        if (FeatureFlags.hostSupport) {
            val list = pendingChanges ?: UniqueList()
            pendingChanges = list
            if (list.add(TimedKey(packageName,
                    host.userHelper.getUserSerial(user))) && list.size == 1) {
                Handler().postDelayed({
                    pendingChanges?.let {
                        listener?.onPendingChanges(it)
                    }
                    // Clearing the field after delivery makes the next change start a new batch
                    // and a new post.
                    pendingChanges = null
                }, 1000)
            }
        }
    }

    /**
     * LauncherApps.pinShortcuts replaces the whole pinned set for a package, so the current pinned
     * ids are read first and edited. For example, pinned [a, b] with pin c sends [a, b, c], and
     * unpinning a sends [b]. A config without a user does nothing, and service errors are ignored.
     */
    fun pinShortcut(config: AppConfig, id: String, pin: Boolean) {
        val packageName = config.packageName
        val user = config.user ?: return
        val pinnedShortcuts = getPinnedShortcuts(packageName, user)
        val shortcutIds: MutableList<String> = ArrayList()
        for (info in pinnedShortcuts) {
            shortcutIds.add(info.getId())
        }
        if (pin) {
            shortcutIds.add(id)
        } else {
            shortcutIds.remove(id)
        }
        try {
            launcherApps.pinShortcuts(packageName, shortcutIds, user)
        } catch (ignored: SecurityException) {
        } catch (ignored: IllegalStateException) {
        }
    }

    fun getAllShortcutsForUser(user: UserHandle?): List<AppShortcutInfo> {
        return queryShortcuts(shortcutQueryFlags, null, user)
    }

    fun setSkipAvailableEvent(skip: Boolean) {
        skipAvailableEvent = skip
    }

    /**
     * Any exception while loading the icon gives null instead of a drawable.
     */
    fun getShortcutIcon(info: ShortcutInfo?, density: Int): Drawable? {
        return try {
            launcherApps.getShortcutIconDrawable(info, density)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Default query matches manifest, dynamic and pinned shortcuts together.
     */
    private val shortcutQueryFlags = LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST or
            LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or
            LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED

    /**
     * Package, activity and id filters are applied only when packageName is non-null; otherwise
     * the query covers every package of the user. A caught exception leaves result null, which
     * becomes an empty list.
     */
    private fun queryShortcuts(flags: Int, packageName: String?,
                               user: UserHandle?, name: ComponentName? = null,
                               ids: List<String>? = null)
            : List<AppShortcutInfo> {
        val q = LauncherApps.ShortcutQuery()
        q.setQueryFlags(flags)
        if (packageName != null) {
            q.setPackage(packageName)
            q.setActivity(name)
            q.setShortcutIds(ids)
        }
        var result: List<ShortcutInfo>? = null
        try {
            result = launcherApps.getShortcuts(q, user)
        } catch (ignored: SecurityException) {
        } catch (ignored: IllegalStateException) {
        }
        return if (result == null) {
            emptyList()
        } else result.map { ShortcutInfoItem(host, this, it) }
    }

    /**
     * The user serial is looked up once, and all packages of one callback are dispatched together
     * as a single batch.
     */
    private fun enqueuePackageChanges(packageNames: Array<out String>, user: UserHandle,
                                      type: PackageChange) {
        val userSerial = host.userHelper.getUserSerial(user)
        val items = UniqueList<TimedKey>(packageNames.size)
        for (packageName in packageNames) {
            items.add(TimedKey(packageName, userSerial))
        }
        dispatchChange(items, type)
    }

    private fun enqueueChange(key: TimedKey, type: PackageChange) {
        dispatchChange(listOf(key), type)
    }

    /**
     * Receives the keys collected in one shortcut-change batch.
     */
    interface ChangeListener {
        fun onPendingChanges(changes: UniqueList<TimedKey>)
    }

    enum class PackageChange {
        ADD,
        REMOVE_DISABLE,
        REMOVE_HIDE,
        REMOVE_DELETE;
    }

    /**
     * If this is null when the delayed delivery runs, that batch is dropped.
     */
    var listener: ChangeListener? = null
}
