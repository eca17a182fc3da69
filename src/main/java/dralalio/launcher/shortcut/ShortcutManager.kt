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
import dralalio.launcher.icon.IconLoader
import dralalio.launcher.sesame.SesameActionItem
import dralalio.launcher.sesame.SesameShortcutItem
import dralalio.launcher.sesame.SesameShortcuts
import dralalio.launcher.util.ApiLevels
import dralalio.launcher.util.LauncherUtils
import dralalio.launcher.util.ResultCallback
import dralalio.launcher.util.SwitchCaseException

import common.ActivityKey
import common.ActivityResultDispatcher
import common.AppItem
import common.AppKey
import common.ErrorReporter
import common.ErrorToasts
import common.ItemAddTransaction
import common.ItemListListener
import common.ItemOrderEntry
import common.LauncherAppsShortcuts
import common.LauncherEventListener
import common.LauncherItem
import common.ShortcutQueryResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

class ShortcutManager(
    val launcher: LauncherApplication2,
    internal val repository: LauncherAppsShortcuts,
    private val sesameManager: SesameShortcuts
) : ItemListListener(4, 9), LauncherEventListener, ActivityResultDispatcher.Listener, LauncherAppsShortcuts.Listener {

    private var shortcutsInitialized = false
    private var prefs: SharedPreferences = launcher.prefs

    init {
        launcher.uiController.resultDispatcher().addListener(this)
        launcher.uiController.addListener(this)
        launcher.itemLists().addListener(this)
        repository.addListener(this)
    }

    fun pinItem(info: LauncherItem) {
        when (info) {
            is SesameShortcutItem -> {
                pinSesameShortcut(info.shortcut(), info.shortcut().actions.first())
            }
            is SesameActionItem -> pinSesameShortcut(info.shortcut(), info.action())
            is ShortcutConfigItem -> {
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

        if (ApiLevels.supportsDeepShortcuts) {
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

    override fun onProfileChanged(deviceProfile: Long) {
        loadShortcutsIfNeeded()
    }

    private fun loadShortcutsIfNeeded() {
        if (shortcutsInitialized) return

        if (!repository.hasShortcutHostPermission()) return

        if (ApiLevels.supportsDeepShortcuts) {
            if (isNscInitialized()) {
                ShortcutSyncTask(launcher, this, repository)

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

        if (ApiLevels.supportsPinRequests) {
            val request = LauncherUtils.pinItemRequestFrom(data)
            if (request != null) {
                if (request.requestType == LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT && request.isValid) {
                    if (!request.accept()) {
                        val context = launcher.appContext
                        ErrorToasts.showPinFailed(context)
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

    fun startShortcutRequest(activity: Activity, req: ShortcutConfigItem) {
        // shortcuts of other profiles are created through the config activity's intent sender
        if (ApiLevels.supportsPinRequests && req.appKey().user() != launcher.users().myUser()
            && req is ShortcutConfigItem.Pinnable) {
            val ii = repository.configIntentSender(req.activityInfo())
            try {
                activity.startIntentSenderForResult(ii, 5402,
                    null, 0, 0, 0)
            } catch (e: IntentSender.SendIntentException) {
                ErrorToasts.showActivityNotFound(activity)
            }

        } else {
            val intent = Intent(Intent.ACTION_CREATE_SHORTCUT)
                .setComponent(req.target().componentName())
            try {
                activity.startActivityForResult(intent, 5402)
            } catch (e: ActivityNotFoundException) {
                ErrorToasts.showActivityNotFound(activity)
            } catch (e: SecurityException) {
                ErrorReporter.report(e, activity)
            }
        }
    }

    private fun loadAllNsc() {
        launcher.launch {
            var loaded = false
            withContext(Dispatchers.PvuEnIfbbGi6bXO()) {
                val c = ShortcutEntityFactory(launcher)
                val sm = launcher.database().shortcutDao()
                try {
                    val sesId = sm.idsOfType(0)
                    if (sesId.isNotEmpty()) {
                        launcher.database().itemOrderDao().insertAll(sesId.map { i -> ItemOrderEntry(i, 2) })
                        sm.deleteAll(sesId)
                    }
                } catch (e: Exception) {
                    ErrorReporter.log(e)
                    return@withContext
                }

                val sc = if (ApiLevels.supportsDeepShortcuts) {
                    val appIds = launcher.users().profiles()
                    val consumer = mutableListOf<DeepShortcut>()
                    appIds.forEach { p: UserHandle ->
                        consumer += repository.shortcutsForUser(p)
                    }
                    consumer
                } else {
                    AppShortcutParser.parseAll(launcher)
                }
                val entities = sc.map { c.fromShortcut(it, false) }

                try {
                    sm.insertAll(entities)
                } catch (_: Exception) {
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

    override fun onPermissionResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean {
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

    fun allShortcuts(itemInfo: IconLoader): List<LauncherItem> {
        val appList = this.repository.shortcutsFor(null, itemInfo)

        val result: List<LauncherItem>
        if (this.sesameManager.isEnabled()) {
            val sesIds = this.sesameManager.allItems()
            val shInfos = try {
                this.launcher.database().shortcutDao()
                    .forUser(this.launcher.users().mySerialNumber())
                    .map { ShortcutItem(this.launcher, it) }
            } catch (e: Exception) {
                ErrorReporter.log(e)
                emptyList()
            }
            result = appList + sesIds + shInfos
        } else {
            val shInfos = if (this.repository.hasShortcutHostPermission()) {
                try {
                    this.launcher.database().shortcutDao().all().map { ShortcutItem(this.launcher, it) }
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

    fun popupItemsFor(itemInfo: LauncherItem): List<LauncherItem> {
        val sShMgr = this.launcher.itemLists()
        val isPinAll = this.launcher.settings().shortcuts().showAll()

        if (itemInfo is AppItem) {
            val pkgIt = itemInfo.activityKey()

            val appsForPkg = launcher.users().serialNumberFor(pkgIt.user())
            val lock = this.launcher.database()
            val standard: List<LauncherItem>
            if (this.sesameManager.isEnabled() && isPinAll && this.launcher.users().isPrimaryUser(pkgIt.user())) {
                val consumer = try {
                    lock.shortcutDao()
                        .forActivityWithPinned(pkgIt.packageName(), pkgIt.className(), appsForPkg)
                        .map { sh -> ShortcutItem(this.launcher, sh) }
                } catch (e: Exception) {
                    ErrorReporter.log(e)
                    emptyList()
                }

                var standard1: List<LauncherItem> = this.sesameManager.itemsFor(pkgIt.componentName())
                if (consumer.isNotEmpty()) {
                    standard1 = consumer + standard1
                }
                standard = standard1
            } else {
                standard = try {
                    lock.shortcutDao()
                        .forActivity(pkgIt.packageName(), pkgIt.className(), appsForPkg).map { sh -> ShortcutItem(this.launcher, sh) }
                } catch (e: Exception) {
                    ErrorReporter.log(e)
                    emptyList()
                }
            }

            if (!isPinAll) {
                return standard
            }

            val dlBundle = sShMgr.findGroup(itemInfo.itemKey(), true)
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
            val dlBundle = sShMgr.findGroup(itemInfo.itemKey(), true)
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
        } else if (itemInfo is SesameShortcutItem) {
            val ept = itemInfo.actions().map { sh -> SesameActionItem(this.launcher, itemInfo.shortcut(), sh) }
            return ept
        } else {
            return emptyList()
        }
    }

    private fun isAppShortcutsInitialized(): Boolean {
        return prefs.getBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", true)
    }

    private fun isNscInitialized(): Boolean {
        return prefs.getBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
    }

    internal fun setShortcutsInitialized(value: Boolean) {
        if (!value) return

        if (ApiLevels.supportsDeepShortcuts) {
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
            val ab = withContext(Dispatchers.PvuEnIfbbGi6bXO()) {
                val ab = ItemAddTransaction(this@ShortcutManager.launcher)
                val intent = data.getParcelableExtra<Intent>(Intent.EXTRA_SHORTCUT_INTENT)
                if (LauncherUtils.isRejectedIntent(intent)) {
                    return@withContext ab
                }
                val sshm = this@ShortcutManager.launcher.database().shortcutDao()
                val c = ShortcutEntityFactory(this@ShortcutManager.launcher)
                try {
                    val shInfo = c.fromLegacyIntent(data)
                    c.saveIcon(shInfo, true)
                    sshm.insert(shInfo)

                    val shId = sshm.findId(shInfo.key()) ?: throw IllegalStateException("id is null")

                    shInfo.setId(shId)

                    ab.add(ShortcutItem(this@ShortcutManager.launcher, shInfo))
                } catch (e: Exception) {
                    ErrorToasts.showException(e)
                }
                ab
            }
            ab.commit()
        }
    }

    fun sendLegacyShortcutIntent(data: Intent) {
        sesameManager.handleIntent(data)
    }

    fun startShortcut(
        pkgName: String, lbl: String, bounds: Rect,
        startOpts: Bundle, user: UserHandle): Boolean {
        return repository.startShortcut(pkgName, lbl, bounds, startOpts, user)
    }

    fun showShortcutErrorMessage(item: ShortcutItem) {
        val context = launcher.appContext
        // only unpinned (flag 0x20) shortcuts of type 0 can be looked up for a message
        if (item.type() != 0 ||
            (item.flags() and 0x20) == 0x20
            || !ApiLevels.supportsDeepShortcuts
        ) {
            ErrorToasts.show(context, R.string.error_shortcut_not_available)
        } else {
            if (!LauncherUtils.isDefaultLauncher(context)) {
                Toast.makeText(context, context.getString(R.string.error_shortcut_not_default),
                    Toast.LENGTH_LONG).show()
                return
            }

            val appKey = item.appKey()
            val shortcutId = item.shortcutId()
            launcher.launch {
                val msg = withContext(Dispatchers.CfdVbGy7FySj7oAHk3Bgn()) {
                    val shortcut = repository.findShortcut(
                        appKey.packageName(),
                        appKey.user(),
                        shortcutId)
                    shortcut?.label()
                }
                val toastMsg = if (!msg.isNullOrEmpty()) msg else  context.getString(
                    R.string.error_app_not_available)
                Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun launchIntentFor(selection: AppKey) = sesameManager.intentFor(selection)

    fun pinSesameShortcut(shItem: SesameShortcut, action: ShortcutAction, skActionItem: ActivityKey? = null) {
        val sesShInfo = this.sesameManager.findDeepShortcut(this.repository, shItem)
        if (sesShInfo != null) {
            if (sesShInfo.isPinned()) {
                ErrorReporter.report(RuntimeException("Shortcut is already pinned"), this.launcher.appContext)
                return
            }
            launcher.launch {
                val shortcutItem = withContext(Dispatchers.PvuEnIfbbGi6bXO()) {
                    val sshm = this@ShortcutManager.launcher.database().shortcutDao()
                    val shInfo = sshm.find(sesShInfo.packageName(), sesShInfo.id(), sesShInfo.userSerial())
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
