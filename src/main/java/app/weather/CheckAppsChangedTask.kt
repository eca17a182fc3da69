package app.weather

import android.content.pm.LauncherActivityInfo
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.core.SystemStateTracker
import dralalio.launcher.util.AppInfoUtil
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.UniqueList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CheckAppsChangedTask(
    private val launcher: LauncherCore,
    val changeHandler: ShortcutHost
) {

    init {
        launcher.launch {
            val tz = withContext(Dispatchers.IO) {
                computeChanges()
            }
            tz.let { y ->
                changeHandler.setSkipAvailableEvent(y.pendingInstall)
                if (y.remove.isNotEmpty())
                    changeHandler.dispatchChange(
                        toTargets(y.remove),
                        ShortcutHost.PackageChange.REMOVE_DELETE
                    )
                if (y.disable.isNotEmpty())
                    changeHandler.dispatchChange(
                        toTargets(y.disable),
                        ShortcutHost.PackageChange.REMOVE_DISABLE
                    )
                if (y.insertReplace.isNotEmpty())
                    changeHandler.dispatchChange(
                        toTargets(y.insertReplace),
                        ShortcutHost.PackageChange.ADD
                    )
                if (y.hide.isNotEmpty())
                    changeHandler.dispatchChange(
                        toTargets(y.hide),
                        ShortcutHost.PackageChange.REMOVE_HIDE
                    )
            }
        }
    }

    private fun computeChanges(): Changes {
        val context = launcher.isDeclared()
        val packageManager = context.packageManager
        val hasExternalStorage = LauncherUtil.isExternalStorageAvailable(context)
        val mask = SystemStateTracker.getLastUpdateTime(launcher)
        val currentTargets: Array<AppSnapshot> = launcher.database.appDao().loadAll()
        val dap = launcher.userHelper
        val activities = changeHandler.getActivities(null)
        val currentState = HashMap<AppEntry, LauncherActivityInfo>(activities.size)
        val policy = dap
        for (activity in activities) {
            val entry = AppEntry(dap, activity)
            currentState.put(entry, activity)
        }
        val stored = HashSet<AppEntry>()
        val obsolete = HashSet<AppEntry>()
        val uninstalled = HashSet<AppEntry>()
        val hide = HashSet<AppEntry>()
        var disabledExternal = false
        val week = 3600000 * 24 * 3L
        val month = 3600000 * 24 * 7 * 2L
        val time = System.currentTimeMillis()
        for (target in currentState.keys) {
            stored.add(target)
        }
        for (value in currentTargets) {
            val key = value.packageName
            val item = AppEntry(key, value.className, value.user)
            val found = currentState[item]
            if (found == null) {
                // Stored app no longer listed: classify it by its record flags and age
                if ((value.flags and 2) == 2) {
                    if (!hasExternalStorage) {
                        disabledExternal = true
                        continue
                    }
                }
                if ((value.flags and 0x100) == 0x100) {
                    if (time - week > value.lastUpdatedDate)
                        hide.add(item)
                } else if ((value.flags and 0x200) == 0x200) {
                    if (time - month > value.lastUpdatedDate)
                        uninstalled.add(item)
                } else {
                    obsolete.add(item)
                }
            } else {
                // Still listed: unchanged only if version, state key and flags all match
                val packageVersion = LauncherUtil.getPackageLongVersionCode(packageManager, key)
                if (value.versionCode != packageVersion || mask > value.lastUpdatedDate) continue
                if (policy.isQuietModeEnabled(found.user) != ((value.flags and 0x400) == 0x400)) {
                    continue
                }
                if (AppInfoUtil.isSuspended(found.applicationInfo) != ((value.flags and 0x80) == 0x80))
                    continue
                stored.remove(item)
            }
        }
        val summary = "CheckAppsChangedTask: insertReplace=$stored disable=$obsolete hide=$hide remove=$uninstalled"
        return Changes(stored, uninstalled, obsolete, hide, disabledExternal)
    }

    class Changes(
        val insertReplace: HashSet<AppEntry>,
        val remove: HashSet<AppEntry>,
        val disable: HashSet<AppEntry>,
        val hide: HashSet<AppEntry>,
        val pendingInstall: Boolean
    )

    companion object {
        fun toTargets(collection: Collection<AppEntry>): UniqueList<TimedKey> {
            return UniqueList<TimedKey>().apply {
                for (entry in collection) {
                    add(entry.toKey())
                }
            }
        }
    }
}
