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
import dralalio.launcher.core.LauncherApplication2
import dralalio.launcher.icon.IconGenerator
import dralalio.launcher.sesame.SesameIntegration
import dralalio.launcher.sesame.SesameShortcutItem
import dralalio.launcher.sesame.SesameShortcutItem2
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.ResultCallback
import dralalio.launcher.util.UniqueList
import dralalio.launcher.util.SwitchCaseException

import app.weather.AppShortcut
import app.weather.AppUsageRecord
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
import common.LauncherItem

class ShortcutManager(
    val launcher: LauncherApplication2,
    internal val repository: ShortcutHost,
    private val sesameManager: SesameIntegration
) : ItemListListener(4, 9), LauncherEventListener, ActivityResultDispatcher.Listener, ShortcutHost.ChangeListener {

    private var shortcutsInitialized = false
    private var prefs: SharedPreferences = launcher.prefs

    init {
        launcher.uiController.addListener(this)
        launcher.itemLists().addListener(this)
        repository.listener = this
        loadShortcutsIfNeeded()
    }

    fun pinItem(info: LauncherItem) {
        when (info) {
            is SesameShortcutItem2 -> {
                pinSesameShortcut(info.shortcut, info.shortcut.actions.first())
            }
            is SesameShortcutItem -> pinSesameShortcut(info.shortcut, info.action)
            is ShortcutItem2 -> {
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

        if (FeatureFlags.hostSupport) {
            return
        }
        setAppShortcutInitialized(false)
        shortcutsInitialized = false
        loadShortcutsIfNeeded()
    }

    fun resetNscShortcuts() {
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
        launcher.launch(block = ShortcutPinnedStateCoroutine(this, info, isAdd))
    }

    /** Pins ([addShortcutChanges]) or unpins a deep shortcut with the system; the sync that follows updates the item. */
    internal fun addShortcutChanges(item: ShortcutItem) = repository.pinShortcut(item.config, item.shortcutId, true)

    internal fun removeShortcutChanges(item: ShortcutItem) = repository.pinShortcut(item.config, item.shortcutId, false)

    /** Pins a stored shortcut (flag 2) that the system doesn't keep; the changes are to be dispatched. */
    internal fun addShortcut(item: ShortcutItem): ItemChangeTracker {
        val changes = ItemChangeTracker(launcher)
        val dao = launcher.database.shortcutDao()
        dao.setFlags(item.iconRecord.id, 2, 0)
        dao.getShortcut(item.iconRecord.id)?.let { changes.addChange(ItemChangeTracker.ShortcutChange(item, it), false) }
        if (launcher.homeGrid.getShortcutItem(item.iconRecord.id, false) == null) changes.addItem(item)
        return changes
    }

    /** Unpins a stored shortcut: a legacy one (type 2) exists only pinned and is deleted, others lose flag 2. */
    internal fun removeShortcut(item: ShortcutItem): ItemChangeTracker {
        val changes = ItemChangeTracker(launcher)
        val database = launcher.database
        val id = item.iconRecord.id
        if (item.type == 2) {
            database.shortcutDao().removeShortcutById(id)
            database.panelDao().removeItems(listOf(id), 2)
            database.iconDao().delete(id, 2)
            changes.removeItem(item.iconRecord)
        } else {
            database.shortcutDao().setFlags(id, 0, 2)
            database.shortcutDao().getShortcut(id)?.let { changes.addChange(ItemChangeTracker.ShortcutChange(item, it), false) }
        }
        return changes
    }

    /** The system changed the shortcuts of these packages: they are synced with the stored ones. */
    override fun onPendingChanges(changes: UniqueList<TimedKey>) {
        UpdateShortcutTask(launcher, repository, changes, false)
    }

    /** Syncs the stored shortcuts of every package that has shortcuts, stored or in the system. */
    private fun syncAllShortcuts() {
        launcher.launch {
            val packages = withContext(Dispatchers.IO) {
                val keys = UniqueList<TimedKey>()
                launcher.database.shortcutDao().loadAll().forEach { keys.add(TimedKey(it.packageName, it.userSerial)) }
                repository.getAllShortcuts().forEach { keys.add(TimedKey(it.getPackageName(), it.getUserSerial())) }
                keys
            }
            UpdateShortcutTask(launcher, repository, packages, false, false).doInBackground()
        }
    }

    override fun onProfileChanged(deviceProfile: Long) {
        loadShortcutsIfNeeded()
    }

    private fun loadShortcutsIfNeeded() {
        if (shortcutsInitialized) return

        if (!repository.canHostShortcuts()) return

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
        if (requestCode != 5402) return false

        if (resultCode != Activity.RESULT_OK || data == null) return true

        if (FeatureFlags.pinRequests) {
            val request = LauncherUtil.getPinItemRequest(data)
            if (request != null) {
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
        createAndPinLegacyShortcut(data)

        return true
    }

    fun startShortcutRequest(activity: Activity, req: ShortcutItem2) {
        // shortcuts of other profiles are created through the config activity's intent sender
        if (FeatureFlags.pinRequests && req.config.user != launcher.userHelper.getCurrentUser()
            && req is ShortcutItem2.LauncherActivityShortcut) {
            val ii = repository.getShortcutConfigIntent(req.launcherActivityInfo)
            try {
                activity.startIntentSenderForResult(ii, 5402,
                    null, 0, 0, 0)
            } catch (e: IntentSender.SendIntentException) {
                Logger.showActivityNotFound(activity)
            }

        } else {
            val intent = Intent(Intent.ACTION_CREATE_SHORTCUT)
                .setComponent(req.componentKey.componentName)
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
            var loaded = false
            withContext(Dispatchers.IO) {
                val c = ShortcutEntityFactory(launcher)
                val sm = launcher.database.shortcutDao()
                try {
                    val sesId = sm.getIdsOfType(0)
                    if (sesId.isNotEmpty()) {
                        launcher.database.panelDao().removeItems(sesId, 2)
                        sm.deleteShortcutsByIds(sesId)
                    }
                } catch (e: Exception) {
                    ErrorReporter.log(e)
                    return@withContext
                }

                val sc = if (FeatureFlags.hostSupport) {
                    val appIds = launcher.userHelper.getUsers()
                    val consumer = mutableListOf<ShortcutInfo2>()
                    appIds.forEach { p: UserHandle ->
                        consumer += repository.getAllShortcutsForUser(p)
                    }
                    consumer
                } else {
                    AppShortcutParser.parseAll(launcher)
                }
                val entities = sc.map { c.createEntity(it, false) }

                try {
                    sm.saveShortcuts(entities)
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                    return@withContext
                }

                loaded = true
            }
            setShortcutsInitialized(loaded)
        }
    }

    override fun onItemsChanged(summaryItems: Int,
                                order: List<LauncherItem>,
                                configuration: List<LauncherItem>,
                                suggestions: Collection<LauncherItem>,
                                removeItems: Collection<LauncherItem>) {
        for (dummy in suggestions) {
            onItemAdded(summaryItems, dummy)
        }
        for (dummy in removeItems) {
            onItemRemoved(summaryItems, dummy)
        }
    }

    override fun onItemAdded(summaryItems: Int, order: LauncherItem) {
        if (order is ShortcutItem && order.isPinned()) {
            if (summaryItems == 9 && !launcher.itemLists().dockList().containsItem(order)) {
                launcher.itemLists().dockList().addItem(order)
            }
            if (summaryItems == 4 && !launcher.itemLists().favoritesList().containsItem(order)) {
                launcher.itemLists().favoritesList().addItem(order)
            }
        }

    }

    override fun onItemRemoved(summaryItems: Int, order: LauncherItem) {
        if (order is ShortcutItem) {
            if (!order.isPinned()) return
            if (summaryItems == 4 && launcher.itemLists().favoritesList().containsItem(order)) {
                launcher.itemLists().favoritesList().removeItem(order)
            }
            if (summaryItems == 9 && launcher.itemLists().dockList().containsItem(order)) {
                launcher.itemLists().dockList().removeItem(order)
            }
        }
    }

    override fun onListsLoaded(suggestions: List<LauncherItem>, removeItems: List<LauncherItem>, order: List<LauncherItem>) {
    }

    override fun onListsCleared() {
    }

    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean {
        return false
    }

    override fun queryShortcuts(order: ResultCallback<ShortcutQueryResult>) {
        ShortcutQueryTask(
            this.launcher,
            this.repository,
            order,
            false
        )
    }

    fun allShortcuts(itemInfo: IconGenerator): List<AppUsageRecord> {
        val appList = this.repository.getShortcutConfigActivities(null, itemInfo)

        val result: List<LauncherItem>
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
        val picked = prefs.getInt(SwipeAction.key(record), -1)
        return if (picked < 0 && !create) null else SwipeAction(popupItemsFor(record), picked)
    }

    fun popupItemsFor(itemInfo: LauncherItem): List<LauncherItem> {
        val sShMgr = this.launcher.itemLists()
        val isPinAll = this.launcher.settings().shortcuts().showAll()

        if (itemInfo is AppShortcut) {
            val pkgIt = itemInfo.componentInfo

            val appsForPkg = itemInfo.userSerial
            val lock = this.launcher.database
            val standard: List<LauncherItem>
            if (this.sesameManager.isHomeSearchEnabled && isPinAll && pkgIt.user == this.launcher.userHelper.getCurrentUser()) {
                val consumer = try {
                    lock.shortcutDao()
                        .getShortcutsForActivityWithPinned(pkgIt.packageName, pkgIt.className, appsForPkg)
                        .map { sh -> ShortcutItem(this.launcher, sh) }
                } catch (e: Exception) {
                    ErrorReporter.log(e)
                    emptyList()
                }

                var standard1: List<AppUsageRecord> = this.sesameManager.getComponentShortcuts(pkgIt.componentName)
                if (consumer.isNotEmpty()) {
                    standard1 = consumer + standard1
                }
                standard = standard1
            } else {
                standard = try {
                    lock.shortcutDao()
                        .getShortcutsByPackageAndUser(pkgIt.packageName, pkgIt.className, appsForPkg).map { sh -> ShortcutItem(this.launcher, sh) }
                } catch (e: Exception) {
                    ErrorReporter.log(e)
                    emptyList()
                }
            }

            if (!isPinAll) {
                return standard
            }

            val dlBundle = sShMgr.findGroup(itemInfo.iconRecord, true)
            val sesBundle = sShMgr.findCluster(itemInfo, true)

            val allList = mutableListOf<LauncherItem>()
            if (dlBundle != null) {
                val leadItem = dlBundle.leadItem()
                if (leadItem != null) {
                    allList.add(leadItem)
                }
            }
            if (sesBundle != null) {
                val members = sesBundle.members()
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
            val dlBundle = sShMgr.findGroup(itemInfo.iconRecord, true)
            val sesBundle = sShMgr.findCluster(itemInfo, true)

            val allList = mutableListOf<LauncherItem>()
            if (dlBundle != null) {
                val leadItem = dlBundle.leadItem()
                if (leadItem != null) {
                    allList.add(leadItem)
                }
            }
            if (sesBundle != null) {
                val members = sesBundle.members()
                if (members != null) {
                    allList.addAll(members)
                }
            }

            return allList
        } else if (itemInfo is SesameShortcutItem2) {
            val ept = itemInfo.shortcut.actions.map { sh -> SesameShortcutItem(this.launcher, itemInfo.shortcut, sh) }
            return ept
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
        if (!value) return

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
            val ab = withContext(Dispatchers.IO) {
                val ab = ItemChangeTracker(this@ShortcutManager.launcher)
                val intent = data.getParcelableExtra<Intent>(Intent.EXTRA_SHORTCUT_INTENT)
                if (intent == null) {
                    return@withContext ab
                }
                val sshm = this@ShortcutManager.launcher.database.shortcutDao()
                val c = ShortcutEntityFactory(this@ShortcutManager.launcher)
                try {
                    val shInfo = c.fromLegacyIntent(data)
                    c.saveIcon(shInfo, true)
                    sshm.insertShortcut(shInfo)

                    val shId = sshm.findId(shInfo.packageName, shInfo.shortcutId, shInfo.userSerial) ?: throw IllegalStateException("id is null")

                    shInfo.id = shId

                    ab.addItem(ShortcutItem(this@ShortcutManager.launcher, shInfo).also { created = it })
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                }
                ab
            }
            ab.dispatchChanges()
            // The new shortcut is pinned to the favourites, the list of pinned items.
            created?.let { launcher.itemLists().favoritesList().addItem(it) }
        }
    }

    fun sendLegacyShortcutIntent(data: Intent) {
        sesameManager.handleIntent(data)
    }

    fun startShortcut(
        pkgName: String, lbl: String, bounds: Rect?,
        startOpts: Bundle?, user: UserHandle): Boolean {
        return repository.startShortcut(pkgName, lbl, bounds, startOpts, user)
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
            if (!LauncherUtil.isDefaultLauncher(context)) {
                Toast.makeText(context, context.getString(R.string.error_shortcut_not_default),
                    Toast.LENGTH_LONG).show()
                return
            }

            val appKey = item.config
            val shortcutId = item.shortcutId
            launcher.launch {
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

    fun pinSesameShortcut(shItem: SesameShortcut, action: ShortcutAction, skActionItem: ShortcutTarget? = null) {
        val sesShInfo = this.sesameManager.getShortcutInfoItem(this.repository, shItem)
        if (sesShInfo != null) {
            if (sesShInfo.isPinned()) {
                ErrorReporter.report(RuntimeException("Shortcut is already pinned"), this.launcher.appContext)
                return
            }
            launcher.launch {
                val shortcutItem = withContext(Dispatchers.IO) {
                    val sshm = this@ShortcutManager.launcher.database.shortcutDao()
                    val shInfo = sshm.getShortcut(sesShInfo.getPackageName(), sesShInfo.getId(), sesShInfo.getUserSerial())
                    if (shInfo != null) ShortcutItem(this@ShortcutManager.launcher, shInfo) else null
                }
                if (shortcutItem != null) {
                    this@ShortcutManager.addShortcutInfo(shortcutItem)
                }
            }
        } else {
            launcher.launch(block = SesameShortcutPinCoroutine(this, shItem, skActionItem, action))
        }
    }
}
