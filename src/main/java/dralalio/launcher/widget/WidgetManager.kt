/*
 * Manages the launcher's home-screen widget through a host wrapper: it allocates, binds and
 * configures widget ids, stores the resulting items and puts them into the widget slot.
 * requestCreateWidget either adds a widget at once or stores a single PendingRequest, which
 * processPendingRequest turns into a bind-permission screen, a configure screen or an allocation
 * dialog. onActivityResult then resumes or drops that request by its request code, and a refused
 * or mismatched result deletes the allocated id. Database work runs on background dispatchers
 * inside core.launch, and the grid and the GridListener hear of changes only afterwards.
 * createWidgetView rebinds stored widgets where needed before inflating their views.
 */
package dralalio.launcher.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.TransactionTooLargeException
import android.view.View
import common.ActivityResultDispatcher
import app.weather.AppConfig
import app.weather.GridListener
import common.ErrorReporter
import common.UserHelper
import app.weather.ItemChangeTracker
import app.weather.ShortcutTarget
import app.weather.SingletonFeed
import app.weather.Tickable
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.Database
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.SwitchCaseException
import homescreen.SubSettingsDialogFactory
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registers itself in init for activity results and ticks; onTick and onStop switch the host's
 * listening on and off, and create picks this class or WidgetManagerV2 by a feature flag.
 */
open class WidgetManager(
    private val core: LauncherContext
) : ActivityResultDispatcher.Listener, Tickable {
    /**
     * The one outstanding request between requestCreateWidget and its activity result or dialog;
     * null when nothing waits, and storing a new one over it is only reported.
     */
    private var pendingRequest: PendingRequest? = null
    private val context: Context = core.context
    private val profiles: UserHelper = core.userHelper
    /** The widget of the home screen: the slot that holds it (and saves it with the launcher's lists). */
    val state: SingletonFeed get() = core.categories.getWidgetSlots().widget
    /**
     * Null until setListener is called; every notification is skipped while it is null.
     */
    private var listener: GridListener? = null
    /**
     * Protected so that subclasses overriding getProviders can query providers the same way.
     */
    protected val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
    /**
     * Owns the widget ids this manager allocates; removeWidgetId, reset and release all go through
     * it.
     */
    private val appWidgetHost = WidgetHostHelper(core)

    /**
     * isEnabled is checked before a request is stored, before a widget is added and when an
     * activity result arrives, and onWidgetAllocated receives the id only after the item is
     * stored.
     */
    interface Listener {
        fun onWidgetAllocated(widgetId: Int)
        fun isEnabled(): Boolean

    }

    /**
     * requestCode selects the branch in processPendingRequest; widgetId stays -1 for 5399
     * requests, which allocate nothing until the dialog decides.
     */
    class PendingRequest(
        val requestCode: Int,
        val widgetId: Int = -1,
        val providerInfo: AppWidgetProviderInfo,
        val listener: Listener?,
        val configurable: Boolean = true,
        val feed: SingletonFeed
    )

    /**
     * Registering in the constructor means activity results and ticks reach this instance as soon
     * as it exists.
     */
    init {
        core.uiController.addListener(this)
        core.tickListeners.addListener(this)
    }

    /**
     * Every tick sets the host listening again, so listening resumes after onStop without an
     * explicit call.
     */
    override fun onTick(time: Long) {
        setListening(true)
    }

    override fun onStop() {
        setListening(false)
    }

    /**
     * Defers the update into a coroutine of core rather than applying it on the caller's thread.
     */
    fun bindWidgetInfo(
        info: AppWidgetProviderInfo,
        item: WidgetItem
    ) {
        core.launch {
            onWidgetInfoBound(item, info)
        }
    }

    /** [item] takes the sizes of its provider [info], and the home screen shows it again. */
    private fun onWidgetInfoBound(item: WidgetItem, info: AppWidgetProviderInfo) {
        item.applyProviderInfo(info)
        core.homeGrid.onItemsChanged(emptyList(), listOf(item), emptyList())
    }

    /**
     * Precondition: the id must already be allocated, otherwise require throws
     * IllegalArgumentException; a disabled listener makes the call return without adding anything.
     */
    private fun addWidget(
        id: Int,
        info: AppWidgetProviderInfo,
        listener: Listener?,
        feed: SingletonFeed
    ) {
        require(id != -1) { "id invalid" }
        if (listener != null && !listener.isEnabled()) return
        core.launch {
            onWidgetAdded(feed, info, id, listener)
        }
    }

    /** Stores the widget bound to [id], and puts it in [feed] in place of the widget there. */
    private suspend fun onWidgetAdded(feed: SingletonFeed, info: AppWidgetProviderInfo, id: Int, listener: Listener?) {
        // Collects the new item so the change can be dispatched once, after the IO work finishes.
        val changes = ItemChangeTracker(core)
        val item = withContext(Dispatchers.IO) {
            try {
                // The entity is created at position 0, 0; a failure is reported and yields null
                // instead of propagating.
                WidgetItem(core, WidgetEntityFactory(core).createWidgetEntity(info, id, 0, 0)).also { changes.addItem(it) }
            } catch (e: Exception) {
                ErrorReporter.report(e, context)
                null
            }
        }
        if (item == null) {
            // The id is deleted so the host does not keep an id with no stored item behind it.
            removeWidgetId(id)
            return
        }
        changes.dispatchChanges()
        val old = feed.currentItem as? WidgetItem
        feed.replaceItem(item)
        if (old != null) removeWidget(old)
        this.listener?.onItemsChanged(listOf(item), listOfNotNull(old), emptyList())
        core.eventLogger.logWidgetAdd(item)
        listener?.onWidgetAllocated(id)
    }

    /**
     * Chooses the replace label when the slot already holds a widget, and the add label otherwise.
     */
    val addWidgetLabel: Int
        get() = if (state.hasCurrentItem()) R.string.pref_custom_widget_replace else R.string.pref_custom_widget_add

    fun getInstalledProviders(): List<AppWidgetProviderInfo> {
        // Collects providers from every profile UserHelper returns, in that profile order.
        val providers: MutableList<AppWidgetProviderInfo> = ArrayList<AppWidgetProviderInfo>()
        try {
            for (user in profiles.getUsers()) {
                providers.addAll(appWidgetManager.getInstalledProvidersForProfile(user))
            }
            return providers
        } catch (e: TransactionTooLargeException) {
            // A reply too large for the binder discards any providers already collected and yields
            // an empty list, not a partial one.
            return emptyList<AppWidgetProviderInfo>()
        }
    }

    protected open fun getProviders(filter: AppConfig?): List<AppWidgetProviderInfo> {
        // A null filter returns the providers of every profile, with no exception handling around
        // the calls.
        if (filter == null) {
            val providers: MutableList<AppWidgetProviderInfo> = ArrayList<AppWidgetProviderInfo>()
            for (user in profiles.getUsers()) {
                providers.addAll(appWidgetManager.getInstalledProvidersForProfile(user))
            }
            return providers
        }
        val providers: MutableList<AppWidgetProviderInfo> = ArrayList<AppWidgetProviderInfo>(
            appWidgetManager.getInstalledProvidersForProfile(filter.user)
        )
        // Keeps only the providers of filter.user whose package equals filter.packageName; for
        // example, a filter for package p drops every provider from other packages of that user.
        val iterator: MutableIterator<AppWidgetProviderInfo> = providers.iterator()
        while (iterator.hasNext()) {
            val provider = iterator.next()
            if (provider.provider.packageName != filter.packageName) {
                iterator.remove()
            }
        }
        return providers
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permission: String,
        granted: Boolean
    ): Boolean {
        // This manager handles no permission results, so it always returns false.
        return false
    }

    fun setProvidersListener(listener: WidgetHost.ScrollbarUpdater) {
        appWidgetHost.setProvidersListener(listener)
    }

    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ): Boolean {
        // Returns true for 5397, 5398 and 5401 even when no request is pending, and false for any
        // other code.
        var handled = false
        // 5397: configure activity, 5398: bind permission, 5401: reconfigure
        when (requestCode) {
            5397, 5398 -> {
                val request: PendingRequest? = pendingRequest
                if (request != null) {
                    // The request is cleared before it is evaluated, so a chained 5397 request
                    // below is the only one left afterwards.
                    pendingRequest = null
                    // A missing intent or extra gives -1, which always fails the check below.
                    val newId = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) ?: -1
                    // The widget is kept only when the result is OK, the returned id matches the
                    // stored one and the listener, if any, is still enabled.
                    if (newId != -1 && request.widgetId == newId && resultCode == Activity.RESULT_OK &&
                        (request.listener == null || request.listener.isEnabled())
                    ) {
                        // the widget is kept
                        when (requestCode) {
                            5397 -> addWidget(
                                request.widgetId,
                                request.providerInfo,
                                request.listener,
                                request.feed
                            )

                            5398 -> {
                                // Permission was granted: if the provider has a configure activity
                                // and configuring is allowed, the same id moves straight on to a
                                // 5397 request.
                                val configure = request.providerInfo.configure != null
                                if (configure && request.configurable) {
                                    pendingRequest = PendingRequest(
                                        5397,
                                        request.widgetId, request.providerInfo,
                                        request.listener,
                                        request.configurable, request.feed
                                    )
                                    processPendingRequest(activity)
                                } else addWidget(
                                    request.widgetId, request.providerInfo, request.listener,
                                    request.feed
                                )
                            }
                            else -> {}
                        }
                    } else {
                        // On refusal the stored id is deleted, and a different returned id is
                        // deleted too; removeWidgetId ignores -1.
                        removeWidgetId(request.widgetId)
                        if (request.widgetId != newId) removeWidgetId(newId)
                    }
                }
                handled = true
            }
            5401 -> {
                // The reconfigured widget already exists, so the result only clears any leftover
                // request.
                pendingRequest = null
                handled = true
            }
        }

        return handled
    }

    /** [listener] hears when the home screen's widget is added, replaced or removed. */
    fun setListener(listener: GridListener) {
        this.listener = listener
    }

    /** Back was pressed: a widget request waiting for the bind or configure screen is given up. */
    fun onCancel() {
        // Also reached when a configure activity fails to start; the allocated id is deleted
        // before the request is cleared.
        pendingRequest?.let { removeWidgetId(it.widgetId) }
        pendingRequest = null
    }

    /** The menu key on the home screen: the sheet of the home screen's widget, clock and players. */
    fun showBottomSheet() {
        SubSettingsDialogFactory(core).openAtAGlanceDialog()
    }

    fun removeWidgetId(widgetId: Int) {
        // -1 marks a request that never allocated an id, so nothing is deleted.
        if (widgetId != -1) appWidgetHost.deleteAppWidgetId(widgetId)
    }

    private fun processPendingRequest(activity: Activity) {
        val request: PendingRequest? = pendingRequest
        if (request == null) return
        // Any request code other than 5397, 5398, 5399 and 5401 throws SwitchCaseException.
        when (request.requestCode) {
            // configure the bound widget
            5397 -> {
                // Throws IllegalStateException when configuring is not allowed; on success the
                // request stays pending until onActivityResult receives 5397.
                check(request.configurable) { "widget configuration not allowed" }
                if (!startConfigureActivity(
                        activity, request.widgetId,
                        request.requestCode
                    )
                ) onCancel()
            }

            // ask the user for permission to bind the widget
            5398 -> {
                val info = request.providerInfo
                val intent: Intent = Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, request.widgetId)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER_PROFILE, info.getProfile())
                try {
                    // The result comes back to onActivityResult under 5398; if no activity handles
                    // the intent, the error is reported and the request is dropped.
                    activity.startActivityForResult(intent, 5398)
                } catch (e: ActivityNotFoundException) {
                    ErrorReporter.report(e, context)
                    pendingRequest = null
                }
            }

            // let the user decide about the allocation in a dialog
            5399 -> {
                // Cleared before the dialog opens; the dialog receives the request and this
                // manager and takes over from here.
                pendingRequest = null
                core.dialogManager.show(WidgetAllocationVerifyDialog(request, this, activity))
            }

            // reconfigure an existing widget
            5401 -> {
                check(request.configurable) { "widget configuration not allowed" }
                // The request is cleared whether or not the configure screen started.
                startConfigureActivity(activity, request.widgetId, request.requestCode)
                pendingRequest = null
            }

            else -> throw SwitchCaseException(request.requestCode)
        }
    }

    private fun startConfigureActivity(activity: Activity, widgetId: Int, requestCode: Int): Boolean {
        try {
            // Any exception while starting shows an error toast and turns into false, which
            // processPendingRequest answers with onCancel.
            appWidgetHost.startAppWidgetConfigureActivityForResult(
                activity, widgetId, 0, requestCode,
                null
            )
            return true
        } catch (e: Exception) {
            ErrorReporter.toastError(context)
            return false
        }
    }

    private fun observeActivity() {
        // The activity is held weakly; if it is already gone when the callback runs, nothing
        // happens and the request stays pending.
        val callback: (WeakReference<Activity>) -> Unit = { reference ->
            val activity = reference.get()
            if (activity != null) processPendingRequest(activity)
        }
        core.uiController.withActivity(callback)
    }

    /**
     * Starts adding a widget for [info]. If the widget can't be bound right away or has to be
     * configured first, a pending request is stored and handled with [activity], or with the
     * next available activity when [activity] is null.
     *
     * @param info         provider info
     * @param feed         target the widget is added for
     * @param configurable whether the widget may be configured
     */
    fun requestCreateWidget(
        info: AppWidgetProviderInfo, feed: SingletonFeed,
        configurable: Boolean = true,
        allocateIfNeeded: Boolean = true, listener: Listener? = null,
        options: Bundle? = null, activity: Activity? = null
    ) {
        // An earlier request is overwritten, not cancelled: it is reported, and its id is not
        // deleted here.
        if (pendingRequest != null) ErrorReporter.report(RuntimeException("old pending request got thrown away"))
        if (listener != null && !listener.isEnabled()) return

        val hasCurrentItem = feed.hasCurrentItem()
        // When allocateIfNeeded is set and the feed already holds a widget, no id is allocated
        // yet; the request becomes 5399 with widgetId -1 so the user confirms first.
        pendingRequest = if (allocateIfNeeded && hasCurrentItem) {
            PendingRequest(
                5399, providerInfo = info,
                listener = listener, configurable = configurable, feed = feed
            )
        } else {
            val provider: ComponentName = info.provider
            val id = appWidgetHost.allocateAppWidgetId()
            val requestCode: Int
            // True means binding was allowed without asking the user; with no configure step the
            // widget is added at once and the return skips storing a request.
            if (appWidgetManager.bindAppWidgetIdIfAllowed(id, provider, options)) {
                if (!configurable || info.configure == null) {
                    addWidget(id, info, listener, feed)
                    return
                }
                requestCode = 5397
            } else {
                // Binding needs the user's permission, so the request goes through the bind screen
                // first.
                requestCode = 5398
            }

            PendingRequest(
                requestCode, id, info, listener,
                configurable,
                feed
            )
        }

        // Without an activity, processing waits until the UI controller provides one.
        if (activity != null) processPendingRequest(activity)
        else observeActivity()
    }

    fun startListening() {
        appWidgetHost.startListening()
    }

    fun release() {
        // Listening stops before the views are cleared.
        appWidgetHost.stopListening()
        appWidgetHost.clearViews()
    }

    /** Frees every widget id of the launcher's host (the widgets of versions before 121 are not kept). */
    fun reset() {
        appWidgetHost.deleteHost()
    }

    /** The clock may give its place to the home widget: there is one. */
    val isWidgetSwapAllowed: Boolean
        get() = state.hasCurrentItem()

    /** The stored widgets, at start: the newest one is the home screen's widget. */
    fun loadWidgets(widgets: List<Widget>) {
        // Sorted by ascending timeStamp, so for stamps 5, 2 and 9 the grid receives 2, 5, 9 and
        // the slot gets the widget stamped 9.
        val items = widgets.sortedBy { it.timeStamp }.map { WidgetItem(core, it) }
        items.forEach { core.homeGrid.addItem(it) }
        items.lastOrNull()?.let { state.replaceItem(it) }
    }

    fun removeWidget(item: WidgetItem) {
        core.launch {
            var changes = ItemChangeTracker(core)
            // Database failures are only reported; the grid update and the id deletion below still
            // run.
            withContext(Dispatchers.Default) {
                changes.removeItem(item.iconRecord)
                try {
                    val database: Database = core.database
                    database.widgetDao().delete(item.iconRecord.id)
                    database.iconDao().delete(item.iconRecord.id, 1)
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                }
            }
            changes.dispatchChanges()
            // Compared by identity, so the slot is emptied and the listener told only when this
            // exact item is current.
            if (state.currentItem === item) {
                state.replaceItem(null)
                listener?.onItemsChanged(emptyList(), listOf(item), emptyList())
            }
            // The host id is deleted last, after the stored records are gone.
            removeWidgetId(item.widgetId)
        }
    }

    /**
     * Creates the view for [widget], binding a restored widget first if needed.
     * Returns null in safe mode or when no view can be created.
     */
    fun createWidgetView(widget: WidgetItem, screen: WidgetTile): BaseWidgetView? {
        val pm: PackageManager = core.context.packageManager
        // Checked first, so no provider lookup or binding happens in safe mode.
        if (pm.isSafeMode) {
            // no widget views in safe mode
            return null
        }

        // With flag 2 there is no provider info; with flag 1 it is looked up by the stored
        // provider target; otherwise it comes from the bound widget id.
        val providerInfo: AppWidgetProviderInfo? = if (widget.hasFlag(2)) {
            null
        } else if (widget.hasFlag(1)) {
            findProviderInfo(widget.provider)
        } else {
            appWidgetManager.getAppWidgetInfo(widget.widgetId)
        }

        // When flag 2 is unset and the item is not idle, missing provider info removes the widget
        // and returns null.
        if (!widget.hasFlag(2) && !widget.isIdle()) {
            if (providerInfo == null) {
                removeWidget(widget)
                return null
            }

            if (widget.hasFlag(1)) {
                if (!widget.hasFlag(16)) {
                    // With flag 1 set and flag 16 unset, a fresh id is allocated and the theme id
                    // gets bit 0x10 ORed in before binding.
                    widget.widgetId = appWidgetHost.allocateAppWidgetId()

                    widget.setThemeId(0x10 or widget.getThemeId())

                    val hasBindOptions = widget.hasFlag(32)

                    // Stored launch-intent extras are passed as bind options only when flag 32 is
                    // set; the intent and flag 32 are cleared afterwards whether or not binding
                    // succeeded.
                    val extras = if (hasBindOptions) widget.getLaunchIntent()?.extras else null
                    val target: ShortcutTarget = widget.provider
                    val bound = appWidgetManager.bindAppWidgetIdIfAllowed(
                        widget.widgetId,
                        target.user ?: profiles.getCurrentUser(), target.componentName, extras
                    )

                    widget.setLaunchIntent(null)

                    widget.setFlag(32, false)

                    if (bound) {
                        // Remove flags.
                        widget.clearFlags()
                        // After a successful bind all flags are cleared, and flag 4 is set again
                        // when the provider has a configure activity and no bind options were
                        // used.
                        if (providerInfo.configure != null && !hasBindOptions) {
                            widget.setFlag(4, true)
                        }
                    }
                }
            } else if (widget.hasFlag(4)) {
                // nothing left to configure
                if (providerInfo.configure == null) widget.clearFlags()
            }
        }

        val view: BaseWidgetView
        if (widget.isIdle()) {
            if (providerInfo == null) {
                // Removal is posted to the container's queue, so it runs after this call has
                // returned null.
                screen.container.post(Runnable { removeWidget(widget) })
                return null
            }

            // The item takes the provider's sizes before the host inflates its view.
            widget.applyProviderInfo(providerInfo)

            // A null from the host makes this method return null as well.
            view = appWidgetHost.inflateWidgetView(context, widget.widgetId, providerInfo)
                ?: return null
        } else {
            // Items that are not idle get a WidgetContainerView from core instead of a host view.
            view = WidgetContainerView(core)
        }


        view.setVisibility(View.VISIBLE)
        view.setFocusable(true)
        // The item is kept as the view's tag, and padding is zeroed for both kinds of view.
        view.tag = widget
        view.setWidgetViewHolder(screen)
        view.setPadding(0, 0, 0, 0)

        return view
    }

    fun updateHomeWidgetAlignment(alignment: Int) {
        // Does nothing when the slot holds no WidgetItem or the alignment is unchanged.
        val widget = state.currentItem as? WidgetItem
        if (widget != null && widget.horizontalAlignment != alignment) {
            // Memory and grid change first; the database write runs afterwards in the background,
            // and a failure there is only reported, so the stored alignment can differ from the
            // shown one.
            widget.horizontalAlignment = alignment
            core.homeGrid.onItemsChanged(emptyList(), listOf(widget), emptyList())
            core.launch {
                withContext(Dispatchers.Default) {
                    try {
                        core.database.widgetDao()
                            .setWidgetAlignment(widget.iconRecord.id, alignment)
                    } catch (e: Exception) {
                        ErrorReporter.report(e)
                    }
                }
            }
        }
    }

    private fun setListening(listening: Boolean) {
        appWidgetHost.setListening(listening)
    }

    fun findProviderInfo(target: ShortcutTarget): AppWidgetProviderInfo? {
        // Searches only the providers of the target's package and user, returning the first whose
        // component matches, or null when none does.
        for (providerInfo in getProviders(target.toPackageUserKey())) {
            if (target.componentName == providerInfo.provider) {
                return providerInfo
            }
        }
        return null
    }

    companion object {
        fun create(core: LauncherContext): WidgetManager {
            // FeatureFlags.enabled is read at each call, so each created manager follows the flag
            // as it stands then.
            return if (FeatureFlags.enabled) {
                WidgetManagerV2(core)
            } else {
                WidgetManager(core)
            }
        }
    }
}
