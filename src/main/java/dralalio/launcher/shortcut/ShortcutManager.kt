/*
 * Keeps the launcher's stored shortcuts in step with the system's and turns pin requests into
 * stored, pinned items. On construction it registers with the UI controller, the category lists
 * and the shortcut host, then runs a one-time load chosen by FeatureFlags.hostSupport and two
 * SharedPreferences flags: either a full reload from the host or the app parser, or a sync of
 * every known package. Pin requests come in through pinItem or as activity results with request
 * code 5402. They end in database writes on Dispatchers.IO, followed by ItemChangeTracker
 * dispatches or favourites updates back in the launcher's coroutine. Changes to the favourites and
 * hidden lists are mirrored for pinned shortcut items, and popupItemsFor and allShortcuts build
 * item lists from the database, the Sesame integration and category groups.
 */
package dralalio.launcher.shortcut

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.LauncherApps
import android.graphics.Rect
import android.os.Bundle
import android.os.UserHandle
import android.widget.Toast

import androidx.core.content.edit

import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.IconGenerator
import dralalio.launcher.sesame.SesameIntegration
import dralalio.launcher.sesame.SesameShortcutItem
import dralalio.launcher.sesame.WrappedSesameShortcut
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.ResultCallback
import dralalio.launcher.util.UniqueList
import dralalio.launcher.util.SwitchCaseException

import app.weather.AppShortcut
import app.weather.AppUsageRecord
import app.weather.Categories
import app.weather.ItemChangeTracker
import app.weather.ShortcutHost
import app.weather.ShortcutTarget
import app.weather.SwipeAction
import app.weather.TimedKey
import common.ActivityResultDispatcher
import common.ErrorReporter
import common.ItemListListener
import common.LauncherEventListener
import common.Logger
import common.ShortcutQueryResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

class ShortcutManager(
    val launcher: LauncherContext,
    internal val repository: ShortcutHost,
    private val sesameManager: SesameIntegration
) : ItemListListener(Categories.FAVORITES, Categories.HIDDEN), LauncherEventListener, ActivityResultDispatcher.Listener, ShortcutHost.ChangeListener {

    /**
     * In-memory guard for loadShortcutsIfNeeded. It becomes true as soon as a load is started, not
     * when it finishes, so a failed asynchronous load is not retried until a reset method clears
     * it or a new manager is built.
     */
    private var shortcutsInitialized = false
    /**
     * Holds both initialization flags and the swipe-action picks read by loadSwipeAction.
     */
    private var prefs: SharedPreferences = launcher.prefs

    init {
        // The listeners are registered before the first load, so host changes and list edits that
        // happen while that load runs still reach this manager.
        launcher.uiController.addListener(this)
        launcher.categories.addListener(this)
        // Makes the host report package changes to onPendingChanges.
        repository.listener = this
        loadShortcutsIfNeeded()
    }

    fun pinItem(info: AppUsageRecord) {
        // Picks the pinning route by the runtime type of the record. Any type not listed throws
        // SwitchCaseException with the record's text.
        when (info) {
            is WrappedSesameShortcut -> {
                // Uses the shortcut's first action. first() throws NoSuchElementException if the
                // action list is empty.
                pinSesameShortcut(info.shortcut, info.shortcut.actions.first())
            }
            is SesameShortcutItem -> pinSesameShortcut(info.shortcut, info.action)
            is ShortcutConfigActivityItem -> {
                // The request needs a live activity to start a result-returning activity. If the
                // weak reference has already been cleared, nothing happens.
                launcher.uiController.withActivity { reference ->
                    val activity = reference.get()
                    if (activity != null) {
                        startShortcutRequest(activity, info)
                    }
                }
            }
            is ShortcutItem -> {
                addShortcutInfo(info)
            }
            else -> throw SwitchCaseException(info.toString())
        }
    }

    fun resetAppShortcuts() {

        // With host support the app-shortcut flag is not consulted by loadShortcutsIfNeeded, so
        // the reset returns without doing anything.
        if (FeatureFlags.hostSupport) {
            return
        }
        setAppShortcutInitialized(false)
        shortcutsInitialized = false
        loadShortcutsIfNeeded()
    }

    fun resetNscShortcuts() {
        // The in-memory guard must be cleared as well as the stored flag, otherwise
        // loadShortcutsIfNeeded would return at once. Without host support the load checks the
        // app-shortcut flag instead, so this reset only reloads if that flag is also false.
        setNscInitialized(false)
        shortcutsInitialized = false
        loadShortcutsIfNeeded()
    }

    fun updateSesameShortcut(shortcut: SesameShortcut) {
        this.sesameManager.updateShortcut(shortcut)
    }

    internal fun addShortcutInfo(info: ShortcutItem) {
        processShortcut(info, true)
    }

    fun removeShortcutInfo(item: ShortcutItem) {
        processShortcut(item, false)
    }

    private fun processShortcut(info: ShortcutItem, isAdd: Boolean) {
        // isAdd is passed to ShortcutPinnedStateCoroutine, which carries out the add or the
        // removal inside the launcher's coroutine scope.
        launcher.launch(block = ShortcutPinnedStateCoroutine(this, info, isAdd))
    }

    /** Pins ([addShortcutChanges]) or unpins a deep shortcut with the system; the sync that follows updates the item. */
    internal fun addShortcutChanges(item: ShortcutItem) = repository.pinShortcut(item.config, item.shortcutId, true)

    /**
     * Same host call as addShortcutChanges, with the pinned argument set to false.
     */
    internal fun removeShortcutChanges(item: ShortcutItem) = repository.pinShortcut(item.config, item.shortcutId, false)

    /** Pins a stored shortcut (flag 2) that the system doesn't keep; the changes are to be dispatched. */
    internal fun addShortcut(item: ShortcutItem): ItemChangeTracker {
        // Collects the item change. The caller must dispatch it, since nothing is shown on screen
        // until then.
        val changes = ItemChangeTracker(launcher)
        val dao = launcher.database.shortcutDao()
        // The arguments are the mirror of removeShortcut's setFlags(id, 0, 2).
        dao.setFlags(item.iconRecord.id, 2, 0)
        // The row is read back after the flag write, so the recorded change carries the updated
        // flags. If the row is missing, no change is recorded.
        dao.getShortcut(item.iconRecord.id)?.let { changes.addChange(ItemChangeTracker.ShortcutChange(item, it), false) }
        // The item is added to the tracker only if the home grid does not already show it, which
        // prevents a duplicate icon.
        if (launcher.homeGrid.getShortcutItem(item.iconRecord.id, false) == null) changes.addItem(item)
        return changes
    }

    /** Unpins a stored shortcut: a legacy one (type 2) exists only pinned and is deleted, others lose flag 2. */
    internal fun removeShortcut(item: ShortcutItem): ItemChangeTracker {
        val changes = ItemChangeTracker(launcher)
        val database = launcher.database
        val id = item.iconRecord.id
        // For type 2, the shortcut row, its panel entries and its icon of type 2 are all deleted,
        // and the tracker records a removal instead of a change.
        if (item.type == 2) {
            database.shortcutDao().removeShortcutById(id)
            database.panelDao().removeItems(listOf(id), 2)
            database.iconDao().delete(id, 2)
            changes.removeItem(item.iconRecord)
        } else {
            database.shortcutDao().setFlags(id, 0, 2)
            // Reads the row back after clearing the flag so the change reflects the stored state.
            // If the row is missing, no change is recorded.
            database.shortcutDao().getShortcut(id)?.let { changes.addChange(ItemChangeTracker.ShortcutChange(item, it), false) }
        }
        return changes
    }

    /** The system changed the shortcuts of these packages: they are synced with the stored ones. */
    override fun onPendingChanges(changes: UniqueList<TimedKey>) {
        // false is passed as the task's fourth argument, matching syncAllShortcuts.
        UpdateShortcutTask(launcher, repository, changes, false)
    }

    /** Syncs the stored shortcuts of every package that has shortcuts, stored or in the system. */
    private fun syncAllShortcuts() {
        launcher.launch {
            // Package keys are gathered off the main thread. UniqueList drops a package/user pair
            // that appears both in the database and in the host, so each pair is synced once.
            val packages = withContext(Dispatchers.IO) {
                val keys = UniqueList<TimedKey>()
                launcher.database.shortcutDao().loadAll().forEach { keys.add(TimedKey(it.packageName, it.userSerial)) }
                repository.getAllShortcuts().forEach { keys.add(TimedKey(it.getPackageName(), it.getUserSerial())) }
                keys
            }
            // The task is run directly by calling doInBackground inside the launched coroutine.
            UpdateShortcutTask(launcher, repository, packages, false, false).doInBackground()
        }
    }

    override fun onProfileChanged(deviceProfile: Long) {
        // Once shortcutsInitialized is true this call does nothing, so a profile change starts a
        // load only if none has run yet.
        loadShortcutsIfNeeded()
    }

    private fun loadShortcutsIfNeeded() {
        if (shortcutsInitialized) return

        // Returns before setting the guard, so a later call can still load once the host is able
        // to host shortcuts.
        if (!repository.canHostShortcuts()) return

        // With host support: if the stored N flag is set, the stored shortcuts are synced; if not,
        // they are reloaded in full. Without host support: if the app flag is false, a full reload
        // runs; if it is true, nothing runs. In each case the guard below is then set.
        if (FeatureFlags.hostSupport) {
            if (isNscInitialized()) {
                syncAllShortcuts()

            } else {
                loadAllNsc()
            }
        } else {
            if (!isAppShortcutsInitialized()) {
                loadAllNsc()
            }
        }
        shortcutsInitialized = true
    }

    // 5402 is the request code used when asking for a new shortcut
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns false for any other request code, so the result is left to other listeners.
        if (requestCode != 5402) return false

        // A cancelled result or missing data is still consumed, because the code was ours; nothing
        // is created.
        if (resultCode != Activity.RESULT_OK || data == null) return true

        if (FeatureFlags.pinRequests) {
            // Only a result holding a pin request takes this branch. If getPinItemRequest returns
            // null, the legacy extras path below is used.
            val request = LauncherUtil.getPinItemRequest(data)
            if (request != null) {
                // Only a valid shortcut-type request is accepted. If accept() returns false the
                // user sees an error toast, and any other request type is reported with its type
                // and validity.
                if (request.requestType == LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT && request.isValid) {
                    if (!request.accept()) {
                        val context = launcher.appContext
                        ErrorReporter.toastError(context)
                    }
                } else {
                    ErrorReporter.report(IllegalArgumentException(
                        "Pin item request invalid. " +
                                "Type: ${request.requestType}, isValid: ${request.isValid}"),
                        launcher.appContext)
                }
                return true
            }
        }
        // Reached when pin requests are disabled or the data holds no pin request.
        createAndPinLegacyShortcut(data)

        return true
    }

    fun startShortcutRequest(activity: Activity, request: ShortcutConfigActivityItem) {
        // shortcuts of other profiles are created through the config activity's intent sender
        if (FeatureFlags.pinRequests && request.config.user != launcher.userHelper.getCurrentUser()
            && request is ShortcutConfigActivityItem.LauncherActivityShortcut) {
            // Only LauncherActivityShortcut items take this path, because only they provide the
            // launcherActivityInfo that the host needs to build the config intent sender.
            val intentSender = repository.getShortcutConfigIntent(request.launcherActivityInfo)
            try {
                activity.startIntentSenderForResult(intentSender, 5402,
                    null, 0, 0, 0)
            } catch (e: IntentSender.SendIntentException) {
                Logger.showActivityNotFound(activity)
            }

        } else {
            // Same-profile requests, and all requests when pin requests are off, open the
            // component's ACTION_CREATE_SHORTCUT activity directly.
            val intent = Intent(Intent.ACTION_CREATE_SHORTCUT)
                .setComponent(request.componentKey.componentName)
            try {
                activity.startActivityForResult(intent, 5402)
            } catch (e: ActivityNotFoundException) {
                Logger.showActivityNotFound(activity)
            } catch (e: SecurityException) {
                ErrorReporter.report(e, activity)
            }
        }
    }

    private fun loadAllNsc() {
        launcher.launch {
            // Stays false unless both the cleanup and the save succeed, so the stored flag is only
            // set after a complete reload.
            var loaded = false
            withContext(Dispatchers.IO) {
                val entityFactory = ShortcutEntityFactory(launcher)
                val dao = launcher.database.shortcutDao()
                try {
                    // Stored shortcuts of type 0, and their panel entries of type 2, are deleted
                    // before the reload so the new rows don't duplicate them. If this fails, the
                    // load stops early and the flag stays unset.
                    val deepShortcutIds = dao.getIdsOfType(0)
                    if (deepShortcutIds.isNotEmpty()) {
                        launcher.database.panelDao().removeItems(deepShortcutIds, 2)
                        dao.deleteShortcutsByIds(deepShortcutIds)
                    }
                } catch (e: Exception) {
                    ErrorReporter.log(e)
                    return@withContext
                }

                // With host support, shortcuts come from the host for every user profile. Without
                // it, AppShortcutParser.parseAll supplies them.
                val shortcuts = if (FeatureFlags.hostSupport) {
                    val users = launcher.userHelper.getUsers()
                    val userShortcuts = mutableListOf<AppShortcutInfo>()
                    users.forEach { user: UserHandle ->
                        userShortcuts += repository.getAllShortcutsForUser(user)
                    }
                    userShortcuts
                } else {
                    AppShortcutParser.parseAll(launcher)
                }
                val entities = shortcuts.map { entityFactory.createEntity(it, false) }

                try {
                    // All entities are saved in one call. If the save fails, the error is reported
                    // and loaded stays false.
                    dao.saveShortcuts(entities)
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                    return@withContext
                }

                loaded = true
            }
            // Runs after the IO block returns. setShortcutsInitialized ignores false, so a failed
            // load leaves the stored flag as it was.
            setShortcutsInitialized(loaded)
        }
    }

    override fun onItemsChanged(list: Int,
                                items: List<AppUsageRecord>,
                                previous: List<AppUsageRecord>,
                                added: Collection<AppUsageRecord>,
                                removed: Collection<AppUsageRecord>) {
        // Additions are handled before removals. Each one is passed to the single-item handlers
        // with the same list id.
        for (item in added) {
            onItemAdded(list, item)
        }
        for (item in removed) {
            onItemRemoved(list, item)
        }
    }

    override fun onItemAdded(list: Int, item: AppUsageRecord) {
        // Only pinned ShortcutItem records are mirrored. The containsItem checks keep an item from
        // being added to a list twice.
        if (item is ShortcutItem && item.isPinned()) {
            if (list == Categories.HIDDEN && !launcher.categories.getHidden().containsItem(item)) {
                launcher.categories.getHidden().addItem(item)
            }
            if (list == Categories.FAVORITES && !launcher.categories.getFavorites().containsItem(item)) {
                launcher.categories.getFavorites().addItem(item)
            }
        }

    }

    override fun onItemRemoved(list: Int, item: AppUsageRecord) {
        if (item is ShortcutItem) {
            // Unpinned shortcut items are skipped, as they are in onItemAdded.
            if (!item.isPinned()) return
            if (list == Categories.FAVORITES && launcher.categories.getFavorites().containsItem(item)) {
                launcher.categories.getFavorites().removeItem(item)
            }
            if (list == Categories.HIDDEN && launcher.categories.getHidden().containsItem(item)) {
                launcher.categories.getHidden().removeItem(item)
            }
        }
    }

    override fun onListsLoaded(first: List<AppUsageRecord>, second: List<AppUsageRecord>, third: List<AppUsageRecord>) {
    }

    override fun onListsCleared() {
    }

    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean {
        return false
    }

    override fun queryShortcuts(order: ResultCallback<ShortcutQueryResult>) {
        // The task gets the callback, the host and false as its last argument. The results reach
        // the caller through order.
        ShortcutQueryTask(
            this.launcher,
            this.repository,
            order,
            false
        )
    }

    fun allShortcuts(iconGenerator: IconGenerator): List<AppUsageRecord> {
        // The config activities always come first in the result. The null first argument is passed
        // straight to the host.
        val appList = this.repository.getShortcutConfigActivities(null, iconGenerator)

        val result: List<AppUsageRecord>
        // With home search: config activities, then Sesame's recent items, then the current user's
        // stored shortcuts. Without it: config activities, then every stored shortcut, but only if
        // the host can host shortcuts. A database error empties only the shortcut part.
        if (this.sesameManager.isHomeSearchEnabled) {
            val sesIds = this.sesameManager.getRecentAppItems()
            val shInfos = try {
                this.launcher.database.shortcutDao()
                    .getShortcutsForUser(this.launcher.userHelper.getUserSerial(this.launcher.userHelper.getCurrentUser()))
                    .map { ShortcutItem(this.launcher, it) }
            } catch (e: Exception) {
                ErrorReporter.log(e)
                emptyList()
            }
            result = appList + sesIds + shInfos
        } else {
            val shInfos = if (this.repository.canHostShortcuts()) {
                try {
                    this.launcher.database.shortcutDao().loadAll().map { ShortcutItem(this.launcher, it) }
                } catch (e: Exception) {
                    ErrorReporter.log(e)
                    emptyList()
                }
            } else {
                emptyList()
            }
            result = appList + shInfos
        }

        return result
    }

    /** The swipe action of [record]: its popup's items and the one picked; without a pick, null unless [create]. */
    fun loadSwipeAction(record: AppUsageRecord, create: Boolean): SwipeAction? {
        // -1 means the record has no stored pick. For example, with no pick and create false the
        // result is null; with create true it is SwipeAction(items, -1).
        val picked = prefs.getInt(SwipeAction.key(record), -1)
        return if (picked < 0 && !create) null else SwipeAction(popupItemsFor(record), picked)
    }

    fun popupItemsFor(itemInfo: AppUsageRecord): List<AppUsageRecord> {
        val categories = this.launcher.categories
        // With the show-all setting off, only the app's own shortcuts are returned, and a
        // ShortcutItem gets an empty list.
        val isPinAll = this.launcher.settings().shortcuts().showAll()

        if (itemInfo is AppShortcut) {
            val target = itemInfo.componentInfo

            val userSerial = itemInfo.userSerial
            val database = this.launcher.database
            val standard: List<AppUsageRecord>
            // The Sesame branch is used only when home search is enabled, show-all is on and the
            // activity belongs to the current user. It puts the stored shortcuts, pinned ones
            // included, ahead of Sesame's shortcuts for the component.
            if (this.sesameManager.isHomeSearchEnabled && isPinAll && target.user == this.launcher.userHelper.getCurrentUser()) {
                val stored = try {
                    database.shortcutDao()
                        .getShortcutsForActivityWithPinned(target.packageName, target.className, userSerial)
                        .map { sh -> ShortcutItem(this.launcher, sh) }
                } catch (e: Exception) {
                    ErrorReporter.log(e)
                    emptyList()
                }

                var shortcuts: List<AppUsageRecord> = this.sesameManager.getComponentShortcuts(target.componentName)
                if (stored.isNotEmpty()) {
                    shortcuts = stored + shortcuts
                }
                standard = shortcuts
            } else {
                // Otherwise the stored shortcuts are looked up by package, class and user serial.
                // A database error gives an empty list.
                standard = try {
                    database.shortcutDao()
                        .getShortcutsByPackageAndUser(target.packageName, target.className, userSerial).map { sh -> ShortcutItem(this.launcher, sh) }
                } catch (e: Exception) {
                    ErrorReporter.log(e)
                    emptyList()
                }
            }

            if (!isPinAll) {
                return standard
            }

            // The list is built in a fixed order: the group's lead item, then the cluster's
            // members, then the standard shortcuts. A group or cluster that is missing, or a null
            // lead item or member list, is skipped.
            val group = categories.findGroup(itemInfo.iconRecord, true)
            val cluster = categories.findCluster(itemInfo, true)

            val allList = mutableListOf<AppUsageRecord>()
            if (group != null) {
                val leadItem = group.leadItem()
                if (leadItem != null) {
                    allList.add(leadItem)
                }
            }
            if (cluster != null) {
                val members = cluster.members()
                if (members != null) {
                    allList.addAll(members)
                }
            }

            allList.addAll(standard)
            return allList

        } else if (itemInfo is ShortcutItem) {
            if (!isPinAll) {
                return emptyList()
            }
            // Same group-then-cluster order as the AppShortcut branch, without any standard
            // shortcuts.
            val group = categories.findGroup(itemInfo.iconRecord, true)
            val cluster = categories.findCluster(itemInfo, true)

            val allList = mutableListOf<AppUsageRecord>()
            if (group != null) {
                val leadItem = group.leadItem()
                if (leadItem != null) {
                    allList.add(leadItem)
                }
            }
            if (cluster != null) {
                val members = cluster.members()
                if (members != null) {
                    allList.addAll(members)
                }
            }

            return allList
        } else if (itemInfo is WrappedSesameShortcut) {
            // Gives one popup item per Sesame action of the wrapped shortcut.
            return itemInfo.shortcut.actions.map { sh -> SesameShortcutItem(this.launcher, itemInfo.shortcut, sh) }
        } else {
            return emptyList()
        }
    }

    private fun isAppShortcutsInitialized(): Boolean {
        return prefs.getBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", false)
    }

    private fun isNscInitialized(): Boolean {
        return prefs.getBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
    }

    internal fun setShortcutsInitialized(value: Boolean) {
        // A false value is ignored, so a failed load never clears a flag that is already set. Only
        // reset methods clear them.
        if (!value) return

        // Only the flag that matches the current mode is set, which is the same flag
        // loadShortcutsIfNeeded checks in that mode.
        if (FeatureFlags.hostSupport) {
            setNscInitialized(true)

        } else {
            setAppShortcutInitialized(true)
        }
    }

    private fun setAppShortcutInitialized(value: Boolean) {
        prefs.edit {
            putBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", value)
        }
    }

    private fun setNscInitialized(value: Boolean) {
        prefs.edit {
            putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", value)
        }
    }

    fun createAndPinLegacyShortcut(data: Intent) {
        this.launcher.launch {
            var created: ShortcutItem? = null
            val changes = withContext(Dispatchers.IO) {
                val changes = ItemChangeTracker(this@ShortcutManager.launcher)
                // The request must carry EXTRA_SHORTCUT_INTENT. Without it an empty tracker is
                // returned and dispatched, so nothing is created.
                val intent = data.getParcelableExtra<Intent>(Intent.EXTRA_SHORTCUT_INTENT)
                if (intent == null) {
                    return@withContext changes
                }
                val dao = this@ShortcutManager.launcher.database.shortcutDao()
                val entityFactory = ShortcutEntityFactory(this@ShortcutManager.launcher)
                try {
                    // fromLegacyIntent is given the whole result intent, not just the extracted
                    // shortcut intent.
                    val shortcut = entityFactory.fromLegacyIntent(data)
                    entityFactory.saveIcon(shortcut, true)
                    dao.insertShortcut(shortcut)

                    // The stored id is read back by package, shortcut id and user serial. A null
                    // id becomes an exception that is reported, and no item is added.
                    val id = dao.findId(shortcut.packageName, shortcut.shortcutId, shortcut.userSerial) ?: throw IllegalStateException("id is null")

                    shortcut.id = id

                    // created is set inside the IO block. It is read only after withContext has
                    // returned, so the favourites step sees it.
                    changes.addItem(ShortcutItem(this@ShortcutManager.launcher, shortcut).also { created = it })
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                }
                changes
            }
            // Dispatching happens back in the launched coroutine, after all database writes have
            // finished.
            changes.dispatchChanges()
            // The new shortcut is pinned to the favourites, the list of pinned items.
            created?.let { launcher.categories.getFavorites().addItem(it) }
        }
    }

    fun sendLegacyShortcutIntent(data: Intent) {
        sesameManager.handleIntent(data)
    }

    fun startShortcut(
        packageName: String, shortcutId: String, bounds: Rect?,
        options: Bundle?, user: UserHandle): Boolean {
        return repository.startShortcut(packageName, shortcutId, bounds, options, user)
    }

    fun showShortcutErrorMessage(item: ShortcutItem) {
        val context = launcher.appContext
        // only unpinned (flag 0x20) shortcuts of type 0 can be looked up for a message
        if (item.type != 0 ||
            (item.flags and 0x20) == 0x20
            || !FeatureFlags.hostSupport
        ) {
            Toast.makeText(context, R.string.error_shortcut_not_available, Toast.LENGTH_SHORT).show()
        } else {
            // If the launcher is not the default launcher, the lookup is skipped and a longer
            // toast explains why.
            if (!LauncherUtil.isDefaultLauncher(context)) {
                Toast.makeText(context, context.getString(R.string.error_shortcut_not_default),
                    Toast.LENGTH_LONG).show()
                return
            }

            val appKey = item.config
            val shortcutId = item.shortcutId
            launcher.launch {
                // The shortcut's label is fetched off the main thread and shown as the message. A
                // null or empty label falls back to the app-not-available text.
                val msg = withContext(Dispatchers.IO) {
                    val shortcut = repository.getShortcut(
                        appKey.packageName,
                        appKey.user,
                        shortcutId)
                    shortcut?.getLabel()
                }
                val toastMsg = if (!msg.isNullOrEmpty()) msg else  context.getString(
                    R.string.error_app_not_available)
                Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun launchIntentFor(selection: ShortcutTarget) = sesameManager.createAppConfigIntent(selection)

    fun pinSesameShortcut(shortcut: SesameShortcut, action: ShortcutAction, target: ShortcutTarget? = null) {
        // If the host already has this Sesame shortcut, its stored row is pinned through
        // addShortcutInfo. If it doesn't, SesameShortcutPinCoroutine handles it, and that is the
        // only path that uses target and action.
        val shortcutInfo = this.sesameManager.getShortcutInfoItem(this.repository, shortcut)
        if (shortcutInfo != null) {
            // Pinning twice is reported as an error and then stopped.
            if (shortcutInfo.isPinned()) {
                ErrorReporter.report(RuntimeException("Shortcut is already pinned"), this.launcher.appContext)
                return
            }
            launcher.launch {
                val shortcutItem = withContext(Dispatchers.IO) {
                    val dao = this@ShortcutManager.launcher.database.shortcutDao()
                    val stored = dao.getShortcut(shortcutInfo.getPackageName(), shortcutInfo.getId(), shortcutInfo.getUserSerial())
                    if (stored != null) ShortcutItem(this@ShortcutManager.launcher, stored) else null
                }
                // If no stored row matches the package, id and user serial, nothing is pinned and
                // no error is shown.
                if (shortcutItem != null) {
                    this@ShortcutManager.addShortcutInfo(shortcutItem)
                }
            }
        } else {
            launcher.launch(block = SesameShortcutPinCoroutine(this, shortcut, target, action))
        }
    }
}
