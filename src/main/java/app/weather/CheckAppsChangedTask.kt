/*
 * Compares the app records stored in the launcher database with the activities currently listed,
 * then reports the differences to a ShortcutHost. Building the object starts a coroutine on the
 * launcher. The comparison runs on the IO dispatcher, and the dispatching resumes in the
 * launcher's own context. There the host first gets the pending-install flag, then one batch for
 * each non-empty set in the order remove, disable, add, hide. A Changes object carries the four
 * sets and the flag between the two phases.
 */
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
            val changes = withContext(Dispatchers.IO) {
                computeChanges()
            }
            // The flag is raised when a stored record with bit 2 set could not be checked because
            // external storage was unavailable.
            changeHandler.setSkipAvailableEvent(changes.pendingInstall)
            // Empty sets are skipped, so the host never receives an empty batch.
            if (changes.remove.isNotEmpty())
                changeHandler.dispatchChange(
                    toTargets(changes.remove),
                    ShortcutHost.PackageChange.REMOVE_DELETE
                )
            if (changes.disable.isNotEmpty())
                changeHandler.dispatchChange(
                    toTargets(changes.disable),
                    ShortcutHost.PackageChange.REMOVE_DISABLE
                )
            if (changes.insertReplace.isNotEmpty())
                changeHandler.dispatchChange(
                    toTargets(changes.insertReplace),
                    ShortcutHost.PackageChange.ADD
                )
            if (changes.hide.isNotEmpty())
                changeHandler.dispatchChange(
                    toTargets(changes.hide),
                    ShortcutHost.PackageChange.REMOVE_HIDE
                )
        }
    }

    /**
     * Starts with every listed activity in insertReplace, then walks the stored records. A record
     * with no listed activity goes to hide, remove or disable. A listed one whose version, update
     * time and state bits all still match is taken out of insertReplace.
     */
    private fun computeChanges(): Changes {
        val context = launcher.isDeclared()
        val packageManager = context.packageManager
        val hasExternalStorage = LauncherUtil.isExternalStorageAvailable(context)
        val lastUpdateTime = SystemStateTracker.getLastUpdateTime(launcher)
        val storedApps: Array<AppSnapshot> = launcher.database.appDao().loadAll()
        val users = launcher.userHelper
        val activities = changeHandler.getActivities(null)
        // Keyed by AppEntry, so each stored record, rebuilt from package, class and user, is
        // matched against listed activities through AppEntry equality and hashing.
        val installed = HashMap<AppEntry, LauncherActivityInfo>(activities.size)
        for (activity in activities) {
            val entry = AppEntry(users, activity)
            installed.put(entry, activity)
        }
        val insertReplace = HashSet<AppEntry>()
        val disable = HashSet<AppEntry>()
        val remove = HashSet<AppEntry>()
        val hide = HashSet<AppEntry>()
        var disabledExternal = false
        // Both windows are in milliseconds: with 3600000 ms per hour, threeDays is 259200000 and
        // twoWeeks is 1209600000.
        val threeDays = 3600000 * 24 * 3L
        val twoWeeks = 3600000 * 24 * 7 * 2L
        val time = System.currentTimeMillis()
        for (target in installed.keys) {
            insertReplace.add(target)
        }
        for (app in storedApps) {
            val packageName = app.packageName
            val item = AppEntry(packageName, app.className, app.user)
            val found = installed[item]
            if (found == null) {
                // Stored app no longer listed: classify it by its record flags and age
                if ((app.flags and 2) == 2) {
                    // Such a record joins no set; it only raises disabledExternal.
                    if (!hasExternalStorage) {
                        disabledExternal = true
                        continue
                    }
                }
                // Bit 0x100 is checked before 0x200; a record with neither bit set is disabled at
                // once, with no age test.
                if ((app.flags and 0x100) == 0x100) {
                    // A record last updated four days ago is hidden; one updated yesterday is left
                    // out of every set this run.
                    if (time - threeDays > app.lastUpdatedDate)
                        hide.add(item)
                } else if ((app.flags and 0x200) == 0x200) {
                    // A record updated ten days ago is not removed yet; past fourteen days it is.
                    if (time - twoWeeks > app.lastUpdatedDate)
                        remove.add(item)
                } else {
                    disable.add(item)
                }
            } else {
                // Still listed: unchanged only if version, state key and flags all match
                val packageVersion = LauncherUtil.getPackageLongVersionCode(packageManager, packageName)
                // Any mismatch leaves the entry in insertReplace, so it is sent again as ADD.
                if (app.versionCode != packageVersion || lastUpdateTime > app.lastUpdatedDate) continue
                // Bit 0x400 holds the stored quiet-mode state of the entry's user.
                if (users.isQuietModeEnabled(found.user) != ((app.flags and 0x400) == 0x400)) {
                    continue
                }
                // Bit 0x80 holds the stored suspended state.
                if (AppInfoUtil.isSuspended(found.applicationInfo) != ((app.flags and 0x80) == 0x80))
                    continue
                insertReplace.remove(item)
            }
        }
        return Changes(insertReplace, remove, disable, hide, disabledExternal)
    }

    class Changes(
        val insertReplace: HashSet<AppEntry>,
        val remove: HashSet<AppEntry>,
        val disable: HashSet<AppEntry>,
        val hide: HashSet<AppEntry>,
        val pendingInstall: Boolean
    )

    companion object {
        /**
         * Maps each entry through toKey into a new UniqueList, following the collection's
         * iteration order.
         */
        fun toTargets(collection: Collection<AppEntry>): UniqueList<TimedKey> {
            return UniqueList<TimedKey>().apply {
                for (entry in collection) {
                    add(entry.toKey())
                }
            }
        }
    }
}
