package dralalio.launcher.sesame

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.LruCache

import androidx.core.content.edit

import dralalio.launcher.R
import dralalio.launcher.icon.IconGenerator
import dralalio.launcher.purchase.PurchaseFlags
import dralalio.launcher.purchase.PurchaseManager
import dralalio.launcher.shortcut.ShortcutInfoItem
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.SwitchCaseException

import app.weather.ActionFallback
import app.weather.Condition
import app.weather.EdgeManager
import app.weather.GridSnapshot
import app.weather.ShortcutHost
import app.weather.ShortcutTarget

import de.Maxr1998.modernpreferences.preferences.TwoStatePreference

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

import ninja.sesame.lib.bridge.v1.IntegrationOnComplete
import ninja.sesame.lib.bridge.v1.SearchResults
import ninja.sesame.lib.bridge.v1.SesameFrontend
import ninja.sesame.lib.bridge.v1.SesameInitOnComplete
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.SuggestOnComplete
import app.weather.OnboardingType

/** Event listener and manager for Sesame integration state. */
class SesameIntegration(
        private val core: dralalio.launcher.core.LauncherContext,
        edgeManager: EdgeManager
) : SesameInitOnComplete, PurchaseManager.PurchaseListener, Condition {

    /** Cache of wrapped Sesame shortcuts by shortcut id. */
    private val shortcutCache: LruCache<String, dralalio.launcher.sesame.SesameShortcutItem2> by lazy {
        LruCache<String, SesameShortcutItem2>(64)
    }

    private val idCounter = AtomicInteger(0)
    /** Default icon for wrapped Sesame shortcuts. */
    private val defaultIcon: IconGenerator by lazy { core.iconManager.iconGenerator }

    private fun nextId() = ((idCounter).incrementAndGet())

    internal var permissionSeen: Boolean
        get() = readPermissionSeen()
        set(value) = savePermissionSeen(value)

    internal fun showPermissionPrompt() {
        core.scheduler.updateRegistration(OnboardingType.SESAME_PERMISSION_PROMPT, this)
    }

    /** True if we've connected and initialized with Sesame. */
    private var connected = false
    private var sesameActive = false

    /** True if we're ready to query for Sesame data. */
    private val isSesameReady
        get() = sesameActive && connected && core.purchaseState.flags.isEligible

    internal fun showPromotion() {
        core.scheduler.updateRegistration(OnboardingType.SESAME_PRO_PROMOTION, this)
    }

    internal var promotionDismissed: Boolean
        get() = readPromotionDismissed()
        set(value) = savePromotionDismissed(value)

    // == Edge Management ===========================

    /** Listener for updating Sesame & edge states. */
    private val edgeManager = object : EdgeManager.Listener(EDGE_PACKAGE_NAME) {
        override fun onEnabled() {
            super.onEnabled()
            if (permissionSeen) permissionSeen = false
            if (promotionDismissed) promotionDismissed = false
            updateEdgeState()
            showPromotion()
            showPermissionPrompt()
        }

        override fun onDisabled() {
            super.onDisabled()
            updateEdgeState()
            showPromotion()
            showPermissionPrompt()
        }
    }

    /** True if the edge package is installed and enabled. */
    internal val isEdgeUsable: Boolean get() = edgeManager.isEnabled

    private val context: Context = core.appContext

    init {
        core.purchaseState.addListener(this)
        edgeManager.addListener(this.edgeManager)
    }

    /** Shared preferences holding the Sesame flags. */
    private val prefs: SharedPreferences get() = core.prefs

    /** Determine if we can perform the integration and search. */
    val isHomeSearchEnabled get() = sesameActive && core.purchaseState.flags.isEligible && SesameFrontend.getIntegrationState(context)

    /**
     * Update edge state to determine if we should enable Sesame.
     * [isEdgeUsable] and eligible and [permissionSeen]
     */
    fun updateEdgeState() = setSesameActive(
            isEdgeUsable && core.purchaseState.flags.isEligible && permissionSeen)

    /** Update the status of our [sesameActive] bit. Initializes or disconnects Sesame accordingly. */
    private fun setSesameActive(active: Boolean) {
        if (active == sesameActive) return
        sesameActive = active
        if (active) {
            SesameFrontend.init(context, this)
        } else {
            SesameFrontend.disconnect(context)
        }
    }

    /** Set Sesame's integration state; on success update the prefs and the given preference. */
    internal fun setIntegrationState(enabled: Boolean, preference: WeakReference<TwoStatePreference>?) {
        SesameFrontend.setIntegrationState(context, enabled, object : IntegrationOnComplete {
            override fun onComplete(success: Boolean) {
                if (!success) return
                if (enabled) {
                    prefs.edit {
                        putBoolean(KEY_HOME_SEARCH, true)
                    }
                    permissionSeen = true
                }
                showPermissionPrompt()
                updateEdgeState()
                preference?.get()?.let {
                    it.checked = isHomeSearchEnabled
                    it.requestRebind()
                }
            }
        })
    }

    /** See if we need to prompt the user to enable the Sesame integration. */
    override fun shouldShowTutorial(event: OnboardingType): Boolean = when (event) {
        OnboardingType.SESAME_PERMISSION_PROMPT -> {
            // Edge usable, prompt not seen yet and eligible
            isEdgeUsable && !permissionSeen && core.purchaseState.flags.isEligible
        }
        OnboardingType.SESAME_PRO_PROMOTION -> {
            isEdgeUsable && !promotionDismissed && !core.purchaseState.flags.isEligible
        }
        else -> throw SwitchCaseException(event)
    }

    /** Build the prompt to enable Sesame integration. */
    override fun createTutorial(event: OnboardingType, host: GridSnapshot.DialogHost): GridSnapshot {
        val title = when (event) {
            OnboardingType.SESAME_PRO_PROMOTION -> R.string.sesame_pro_promotion_title
            OnboardingType.SESAME_PERMISSION_PROMPT -> R.string.sesame_integration_enable
            else -> throw SwitchCaseException(event)
        }
        return GridSnapshot(
                host = host,
                titleResId = title,
                buttonLabelResId = R.string.button_more,
                iconResId = R.drawable.ic_sesame_24dp,
                clickAction = { _, _ ->
                    // Open the integration dialog for turning home search on.
                    showIntegrationDialog(true, null)
                }
        )
    }

    /** Save the permission prompt seen flag. */
    private fun savePermissionSeen(seen: Boolean) {
        prefs.edit {
            putBoolean(KEY_PERMISSION_SEEN, seen)
        }
    }

    /** Read the permission prompt seen flag. */
    private fun readPermissionSeen(): Boolean = prefs.getBoolean(KEY_PERMISSION_SEEN, false)

    /** Read promotion dismissed flag. */
    private fun readPromotionDismissed(): Boolean = prefs.getBoolean(KEY_PROMO_DISMISSED, false)

    /** Save promotion dismissed flag. */
    private fun savePromotionDismissed(shown: Boolean) {
        prefs.edit {
            putBoolean(KEY_PROMO_DISMISSED, shown)
        }
    }

    /** Show the dialog for turning home search on or off. */
    private fun showIntegrationDialog(enabled: Boolean, preference: WeakReference<TwoStatePreference>?) {
        val isEnabled = isHomeSearchEnabled
        val ctx = context
        val isEligible = core.purchaseState.flags.isEligible
        core.dialogManager.show(
                builder = SesameIntegrationDialog(this, ctx, isEligible, enabled, isEnabled, preference))
    }

    /** Determine if we can perform the integration and search. */
    val isIntegrationEnabled
        get() = isSesameReady && SesameFrontend.getIntegrationState(context)

    /** Retrieve application config intent. */
    fun createAppConfigIntent(appConfig: ShortcutTarget): Intent? {
        return if (!isSesameReady || (appConfig.user != null && !core.userHelper.isCurrentUser(appConfig.user))) {
            null
        } else SesameFrontend.createAppConfigIntent(appConfig.packageName)
    }

    /** Perform search and return ordered, aggregated results. */
    fun searchWithSuggestions(query: String, complete: SuggestOnComplete): SearchResults? {
        if (!isSesameReady) return null
        return SesameFrontend.search(query, 0, 8, true, complete, 4)
    }

    /** Perform search and return ordered, aggregated results. */
    fun searchApps(query: String): SearchResults? {
        if (!isSesameReady) return null
        return SesameFrontend.search(query, 0, 0, true, null, 0)
    }

    /** Request data for an app shortcut list. */
    fun getComponentShortcuts(componentName: ComponentName): List<SesameShortcutItem2> {
        if (!isSesameReady) return emptyList()
        return SesameFrontend.getRecentComponentShortcuts(componentName, true, 8).mapNotNull {
            it.toShortcutItem()
        }
    }

    /** Wrap a Sesame shortcut, reusing the cached instance for its id. */
    fun SesameShortcut.toShortcutItem(): SesameShortcutItem2? {
        val shortcutId = id ?: return null
        return (shortcutCache[shortcutId]) ?: SesameShortcutItem2(
                core = core,
                shortcut = this@toShortcutItem,
                i = nextId(),
                iconProvider = getPromptItem()
        ).also {
            shortcutCache.put(id, it)
        }
    }

    /** Drops the wrapper cached for [shortcut]: its new data is wrapped when it is asked for again. */
    fun updateShortcut(shortcut: SesameShortcut) {
        shortcut.id?.let { shortcutCache.remove(it) }
    }

    /** Sesame's own shortcut to the app [packageName] (one of its recent apps), wrapped. */
    fun getAppShortcut(packageName: String): SesameShortcutItem2? {
        if (!isSesameReady) return null
        return SesameFrontend.getRecentApps(APP_COUNT).firstOrNull { it.packageName == packageName }?.toShortcutItem()
    }

    /** Sesame's recent shortcuts of the app [packageName], wrapped. */
    fun getAppShortcuts(packageName: String): List<SesameShortcutItem2> {
        if (!isSesameReady) return emptyList()
        return SesameFrontend.getRecentAppShortcuts(packageName, true, SHORTCUT_COUNT).mapNotNull { it.toShortcutItem() }
    }

    /** Retrieve ids of recently used apps. */
    fun getRecentAppIds(): List<Int> {
        if (!isSesameReady) return emptyList()
        val recentApps = SesameFrontend.getRecentApps(APP_COUNT)
        val userHelper = core.userHelper
        val lastUpdated = userHelper.getUserSerial(userHelper.getCurrentUser())
        return recentApps.mapNotNull {
            it.componentName?.let { cn: String ->
                ComponentName.unflattenFromString(cn)
            }?.let {
                core.database.appDao().findId(it.packageName, it.className, lastUpdated)
            }
        }
    }

    /** Retrieve wrapped shortcuts of recently used apps. */
    fun getRecentAppItems(): List<SesameShortcutItem2> {
        if (!isSesameReady) return emptyList()

        return SesameFrontend.getRecentAppShortcuts(null, true, 512)
                .mapNotNull { it.toShortcutItem() }
    }

    /** Retrieve shortcuts of recently used apps. */
    fun getRecentAppShortcuts(): List<SesameShortcut> {
        if (!isSesameReady) return emptyList()

        return SesameFrontend.getRecentAppShortcuts(null, true, SHORTCUT_COUNT)
    }

    /** Run a shortcut's action, falling back when Sesame can't run it. */
    fun runShortcutAction(shortcut: SesameShortcut) {
        if (!isSesameReady) return

        if (!SesameFrontend.runAction(context, shortcut.actions.first())) {
            ActionFallback.showFallback(context)
        }
    }

    /** Sesame connection callbacks. */
    override fun onConnect() {
        connected = true
    }

    override fun onDisconnect() {
        connected = false
    }

    /** Launch the given intent with Sesame's package auth. */
    fun launchIntent(it: Intent) {
        if (!isSesameReady) return

        SesameFrontend.addPackageAuth(context, it)
        context.startActivity(it)
    }

    /** Launch a legacy shortcut's intent, with Sesame's package auth when Sesame is ready. */
    fun handleIntent(it: Intent) {
        if (isSesameReady) SesameFrontend.addPackageAuth(context, it)
        context.startActivity(it)
    }

    /** Returns true if home search is already in the requested state, else shows the dialog. */
    fun setHomeSearch(enabled: Boolean, preference: TwoStatePreference?): Boolean = if (isHomeSearchEnabled == enabled) true else {
        showIntegrationDialog(enabled, preference?.let { WeakReference(it) })
        false
    }

    /** Return the default icon for wrapped shortcuts. */
    private fun getPromptItem(): IconGenerator {
        return defaultIcon
    }

    /** Retrieve the full shortcut info from Sesame. */
    fun getShortcutInfoItem(host: ShortcutHost, shortcut: SesameShortcut): ShortcutInfoItem? {
        if (!FeatureFlags.supportsShortcuts) return null
        return SesameFrontend.getShortcutInfo(context, shortcut)?.let {
            ShortcutInfoItem(core, host, it)
        }
    }

    override fun onPurchaseChanged(flags: PurchaseFlags) {
        showPermissionPrompt()
        showPromotion()
        updateEdgeState()
    }

    companion object {

        /** Number of recent apps requested from Sesame. */
        private const val APP_COUNT = 4
        private const val SHORTCUT_COUNT = 3

        private const val EDGE_PACKAGE_NAME = "ninja.sesame.app.edge"

        private const val KEY_HOME_SEARCH = "dralalio.launcher.key.HOME_SEARCH"
        private const val KEY_PERMISSION_SEEN = "dralalio.launcher.key.SESAME_PERMISSION_SEEN"
        private const val KEY_PROMO_DISMISSED = "dralalio.launcher.key.SESAME_PROMOTION_DISMISSED"
    }
}
