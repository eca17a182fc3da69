/*
 * Listens for system notification events, turns them into launcher badge items kept in a
 * NotificationRegistry, and reports the same changes to an ActiveMediaTracker. Posted and removed
 * notifications are not applied one at a time. They are gathered in pendingNotifications under a
 * single UpdateState and applied together by flushTask 250 ms after the first one arrives, and a
 * change of direction applies the open batch first. All state changes run on the main-looper
 * handler unless FeatureFlags.runOnMainThread is set. A static callback in the companion object
 * can be set before or after the service connects, and ranking refreshes and queued removal
 * records wait until it is attached.
 */
package dralalio.launcher.notification

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.service.notification.NotificationListenerService
import android.service.notification.NotificationListenerService.Ranking
import android.service.notification.NotificationListenerService.RankingMap
import android.service.notification.StatusBarNotification
import android.view.View
import dralalio.launcher.util.ActivityLaunchUtil
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.SwitchCaseException
import app.weather.ActionFallback
import app.weather.AppConfig
import app.weather.DeviceFlags
import app.weather.screenRect
import common.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Serves as the notification listener, media session listener and preference listener at once, so
 * one object owns all badge state; the companion's instance field exposes it only between connect
 * and disconnect.
 */
class NotificationListener : NotificationListenerService(), MediaSessionManager.OnActiveSessionsChangedListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private lateinit var appContext: Context
    lateinit var mediaTracker: ActiveMediaTracker
    /**
     * A single Ranking reused as the out-parameter of every RankingMap.getRanking call, so it
     * holds whichever key was looked up last and must be read right after that lookup, as happens
     * where a RankingSnapshot is built.
     */
    private var currentRanking = Ranking()
    /**
     * Latest map from a post or ranking update; while it is still null, every posted batch is
     * dropped because matchesRanking returns false.
     */
    private var currentRankingMap: RankingMap? = null
    /**
     * Starts true, but onCreate overwrites it from preferences with a default of false; while
     * false, addBadge, removeBadge, refreshRankings and addCustomSmartActions change nothing.
     */
    private var dotsEnabled = true
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One AppConfig reused as the lookup key in findBadge; each call overwrites it with put(sbn).
     */
    private val keyIndex = AppConfig()
    private lateinit var lowPriorityBatcher: LowPriorityBatcher
    private var listenerConnected = false
    /**
     * Batch waiting for flushTask, keyed by notification key; a repeated key within one batch
     * keeps only the newest StatusBarNotification, in the slot of its first arrival.
     */
    private val pendingNotifications: MutableMap<String, StatusBarNotification> = LinkedHashMap()
    private val registry = NotificationRegistry()
    /**
     * Removal records from queueNotification, handed over at once if a callback is set, otherwise
     * on the next attachCallback.
     */
    private val pendingUpdates: MutableList<NotificationItem> = ArrayList()
    lateinit var preferences: SharedPreferences
    /**
     * Set by a ranking update and cleared only once refreshRankings has a map to apply, so updates
     * arriving with no callback are applied when one attaches.
     */
    private var rankingUpdatePending = false
    /**
     * Null when nothing is pending, otherwise the direction of the open batch; a batch never mixes
     * posts and removals.
     */
    private var updateState: UpdateState? = null

    // Applies all notifications collected during the 250 ms batching delay at once.
    private val flushTask: Runnable = object : Runnable {
        override fun run() {
            // Example: A posted at 0 ms schedules this run for 250 ms, B posted at 100 ms joins
            // the batch, and a second post of A at 200 ms replaces A's entry, so two items are
            // applied at 250 ms.
            when (this@NotificationListener.updateState) {
                UpdateState.POSTED -> for (statusBarNotification in this@NotificationListener.pendingNotifications.values) {
                    // A notification with no entry in the current ranking map is skipped; a match
                    // also fills currentRanking for the snapshot below.
                    if (NotificationListener.matchesRanking(statusBarNotification, this@NotificationListener.currentRankingMap, this@NotificationListener.currentRanking)) {
                        var notificationItem = NotificationItem(this@NotificationListener.appContext, statusBarNotification, RankingSnapshot(statusBarNotification, this@NotificationListener.currentRanking))
                        // A batch flushed after disconnection changes nothing, since items are
                        // stored only while connected.
                        if (this@NotificationListener.listenerConnected) {
                            this@NotificationListener.addBadge(notificationItem)
                        }
                    }
                }
                UpdateState.REMOVED -> for (statusBarNotification in this@NotificationListener.pendingNotifications.values) {
                    if (this@NotificationListener.listenerConnected) {
                        var badge = this@NotificationListener.findBadge(statusBarNotification)
                        if (badge != null) {
                            this@NotificationListener.removeBadge(badge)
                        }
                    }
                }
                // Every scheduling path sets updateState before posting this task, and
                // flushPending runs it only when a state is set, so the null branch throws instead
                // of silently doing nothing.
                null -> throw SwitchCaseException(null)
            }
            // Both steps are needed for the next post or removal to schedule a fresh run, because
            // scheduling happens only when the map is empty.
            this@NotificationListener.updateState = null
            this@NotificationListener.pendingNotifications.clear()
        }
    }

    override fun onNotificationPosted(statusBarNotification: StatusBarNotification?, rankingMap: RankingMap?) {
        postNotification(statusBarNotification, rankingMap)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?, rankingMap: RankingMap?) {
        // This overload carries no removal reason, so nothing is queued for the callback's removal
        // records.
        removeNotification(sbn, null)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?, rankingMap: RankingMap?, reason: Int) {
        // Boxing lets removeNotification tell a known reason apart from overloads that give none.
        removeNotification(sbn, Integer.valueOf(reason))
    }

    companion object {
        /**
         * Held statically so UI code can register before the service exists; onListenerConnected
         * attaches whatever is stored here.
         */
        private var callback: NotificationCallback? = null
        var instance: NotificationListener? = null
            private set

        fun createComponentName(context: Context): ComponentName {
            return ComponentName(context, NotificationListener::class.java)
        }

        /**
         * If a listener is already connected, the callback is attached at once, so pending ranking
         * changes and removal records reach it.
         */
        fun setCallback(callback: NotificationCallback) {
            setCallbackDirect(callback)
            getListener()?.attachCallback(callback)
        }

        /**
         * Detaches the callback from a live listener's registry and tracker; the listener keeps
         * collecting badges.
         */
        fun clearCallback() {
            setCallbackDirect(null)
            getListener()?.clearBadgeState()
        }

        fun setListener(listener: NotificationListener?) {
            instance = listener
        }

        fun getListener(): NotificationListener? {
            return instance
        }

        fun setCallbackDirect(newCallback: NotificationCallback?) {
            callback = newCallback
        }

        fun getCallback(): NotificationCallback? {
            return callback
        }

        /**
         * True only when the map has a ranking for the notification's key, which is then written
         * into ranking; a null map gives false.
         */
        fun matchesRanking(statusBarNotification: StatusBarNotification, rankingMap: RankingMap?, ranking: Ranking?): Boolean {
            return rankingMap?.getRanking(statusBarNotification.key, ranking) ?: false
        }

        /** Opens the system page where the user grants the launcher notification access. */
        fun requestAccess(context: Context, view: View?) {
            // From Android R, the detail page for this one component can be opened directly; older
            // versions get the list of all listeners.
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Intent(Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS)
                    .putExtra(Settings.EXTRA_NOTIFICATION_LISTENER_COMPONENT_NAME, createComponentName(context).flattenToString())
            } else {
                Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
            }
            startSettings(context, intent, view)
        }

        /** Opens the system notification settings, where notification dots are switched on. */
        fun openSettings(context: Context, view: View?) {
            val intent = Intent("android.settings.NOTIFICATION_SETTINGS")
                .putExtra(":settings:fragment_args_key", "notification_badging")
            startSettings(context, intent, view)
        }

        private fun startSettings(context: Context, intent: Intent, view: View?) {
            // NEW_TASK is required because context may be a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.sourceBounds = view?.screenRect
            try {
                context.startActivity(intent, ActivityLaunchUtil.getLaunchOptions(view))
            } catch (e: ActivityNotFoundException) {
                // When no activity handles the intent, the fallback is shown instead of the
                // exception propagating.
                ActionFallback.showFallback(context)
            }
        }
    }

    public interface NotificationCallback : NotificationSettings.Listener {
        fun onItemsChanged(list: List<NotificationItem>)

        fun onRegistryChanged(notificationRegistry: NotificationRegistry?)
    }

    enum class UpdateState {
        POSTED,
        REMOVED
    }

    /**
     * Reached only for removals that carry a reason, and acts only when DeviceFlags allows
     * queueing and a badge exists for the notification.
     */
    private fun queueNotification(sbn: StatusBarNotification, reason: Int) {
        if (DeviceFlags.isQueueEnabled()) {
            var badge = findBadge(sbn)
            if (badge != null) {
                badge.recordRemovalReason(reason)
                badge.recordRemovalTime(System.currentTimeMillis())
                this.pendingUpdates.add(badge)
                callback?.let { flushPendingUpdates(it) }
            }
        }
    }

    private fun flushPendingUpdates(callback: NotificationCallback) {
        // A copy is passed, so clearing the queue afterwards leaves the callback's list intact.
        callback.onItemsChanged(ArrayList(this.pendingUpdates))
        this.pendingUpdates.clear()
    }

    /**
     * Listeners are set before refreshRankings so that re-added items are reported to the new
     * callback; held removal records follow.
     */
    private fun attachCallback(callback: NotificationCallback) {
        this.registry.setListener(callback)
        mediaTracker.setListener(callback)
        refreshRankings()
        if (this.pendingUpdates.isNotEmpty()) {
            flushPendingUpdates(callback)
        }
    }

    private fun refreshRankings() {
        if (this.rankingUpdatePending && this.dotsEnabled) {
            // Applies any open batch first, so waiting items are in the registry before they are
            // compared with the new rankings.
            flushPending()
            var rankingMap = this.currentRankingMap
            if (rankingMap != null) {
                // Replacements are collected first and added after the loops, so groups are not
                // changed while they are being iterated.
                var reranked = ArrayList<NotificationItem>()
                for (group in this.registry.allGroups) {
                    for (badge in group.getItems()) {
                        if (rankingMap.getRanking(badge.key, this.currentRanking)) {
                            var channelInfo = RankingSnapshot(badge.statusBarNotification, this.currentRanking)
                            // Only items whose snapshot differs are re-added; an unchanged ranking
                            // leaves the stored item as it is.
                            if (badge.channelInfo != channelInfo) {
                                reranked.add(NotificationItem(badge, channelInfo))
                            }
                        }
                    }
                }
                for (item in reranked.iterator()) {
                    addBadge(item)
                }
                // When no map exists the flag stays set for a later attempt.
                this.rankingUpdatePending = false
            }
        }
    }

    private fun storeNotification(statusBarNotification: StatusBarNotification, rankingMap: RankingMap?) {
        if (rankingMap != null) {
            this.currentRankingMap = rankingMap
        }
        // A waiting removal batch is applied first, so removing a key and then posting it again
        // are processed in that order.
        if (this.updateState == UpdateState.REMOVED) {
            flushPending()
        }
        // Only the first notification of a batch schedules the run, so the delay counts from the
        // first arrival, not the last.
        if (this.pendingNotifications.isEmpty()) {
            this.updateState = UpdateState.POSTED
            this.handler.postDelayed(this.flushTask, 250)
        }
        this.pendingNotifications.put(statusBarNotification.key, statusBarNotification)
    }

    private fun addBadge(item: NotificationItem) {
        if (this.dotsEnabled) {
            // Items the batcher holds back are neither stored nor reported to the media tracker.
            if (this.lowPriorityBatcher.shouldSnooze(item)) {
                return
            }
            this.registry.add(item)
            mediaTracker.onNotificationChanged(item, true)
        }
    }

    private fun postNotification(sbn: StatusBarNotification?, rankingMap: RankingMap?) {
        if (sbn == null) {
            return
        }
        // When the flag is not set, the work is posted to the main-looper handler, so all batch
        // state is touched from that one thread.
        if (FeatureFlags.runOnMainThread) {
            storeNotification(sbn, rankingMap)
        } else {
            this.handler.post(Runnable { storeNotification(sbn, rankingMap) })
        }
    }

    /**
     * Returns an item marked isGrouped that has the same group value, but only when the given item
     * is the sole non-summary item with that value. Example: summary S and child C sharing group
     * "g" give S; children C1 and C2 give null; a registry group holding one item gives null.
     */
    private fun findReplacedBadge(notificationItem: NotificationItem): NotificationItem? {
        var group = this.registry.getGroup(notificationItem.wrapper)
        if (group == null || group.getItems().size == 1) {
            return null
        }
        var summaries = ArrayList<NotificationItem>()
        for (badge in group.getItems()) {
            if (notificationItem.group == badge.group) {
                if (badge.isGrouped) {
                    summaries.add(badge)
                } else if (notificationItem != badge) {
                    // Another non-summary item still shares the group value, so no summary is
                    // returned for cancelling.
                    return null
                }
            }
        }
        return summaries.firstOrNull()
    }

    private fun removeBadge(item: NotificationItem) {
        if (this.dotsEnabled) {
            this.registry.remove(item)
            mediaTracker.onNotificationChanged(item, false)
        }
    }

    /**
     * Cancels the delayed run and applies the open batch synchronously, so callers see an
     * up-to-date registry; does nothing when no batch is open.
     */
    private fun flushPending() {
        if (this.updateState != null) {
            this.handler.removeCallbacks(this.flushTask)
            this.flushTask.run()
        }
    }

    private fun findBadge(sbn: StatusBarNotification): NotificationItem? {
        this.keyIndex.put(sbn)
        var group = this.registry.getGroup(this.keyIndex)
        var matchedBadge: NotificationItem? = null
        if (group != null) {
            var key = sbn.key
            // The hash is computed once and passed to every comparison.
            var hashCode = key.hashCode()
            for (item in group.getItems()) {
                if (item.getMatches(key, hashCode)) {
                    matchedBadge = item
                    break
                }
            }
        }
        return matchedBadge
    }

    /**
     * Mirrors storeNotification with the directions swapped. Example: a post at 0 ms and then a
     * removal at 150 ms apply the POSTED batch at 150 ms and schedule the REMOVED batch for 400
     * ms.
     */
    private fun removeNotification(sbn: StatusBarNotification?, reason: Int?) {
        if (sbn == null) {
            return
        }
        if (FeatureFlags.runOnMainThread) {
            if (this.updateState == UpdateState.POSTED) {
                flushPending()
            }
            // The removal record is queued before the batch runs, while findBadge can still find
            // the item in the registry.
            if (reason != null) {
                queueNotification(sbn, reason)
            }
            if (this.pendingNotifications.isEmpty()) {
                this.updateState = UpdateState.REMOVED
                this.handler.postDelayed(this.flushTask, 250)
            }
            this.pendingNotifications.put(sbn.key, sbn)
        } else {
            // Same steps as the branch above, run later on the handler with sbn and reason as
            // captured here.
            this.handler.post(Runnable {
                if (this@NotificationListener.updateState === NotificationListener.UpdateState.POSTED) {
                    this@NotificationListener.flushPending()
                }
                if (reason != null) {
                    this@NotificationListener.queueNotification(sbn, reason)
                }
                if (this@NotificationListener.pendingNotifications.isEmpty()) {
                    this@NotificationListener.updateState = UpdateState.REMOVED
                    this@NotificationListener.handler.postDelayed(this@NotificationListener.flushTask, 250)
                }
                this@NotificationListener.pendingNotifications.put(sbn.key, sbn)
            })
        }
    }

    private fun clearBadgeState() {
        this.registry.setListener(null)
        mediaTracker.setListener(null)
    }

    /**
     * Returns null on SecurityException, on OutOfMemoryError or on any other exception, and only
     * the last of these is logged; callers treat null as nothing to sync.
     */
    private fun fetchActiveNotifications(): Array<StatusBarNotification>? {
        try {
            return activeNotifications
        } catch (ignored: SecurityException) {
        } catch (e: OutOfMemoryError) {
        } catch (e: Exception) {
            Logger.logException(e)
        }
        return null
    }

    /**
     * Builds conversation copies of one group's items on Dispatchers.Default and then looks the
     * group up again, because the registry may change while the copies are made.
     */
    suspend fun addCustomSmartActions(appConfig: AppConfig?) {
        var groupItems = this.registry.getGroup(appConfig)?.getItems() ?: return
        // The background work iterates this fixed copy rather than the live list.
        var snapshot = ArrayList(groupItems)
        var copies = withContext(Dispatchers.Default) {
            snapshot.mapNotNull { it.createConversationCopy() }
        }
        if (copies.isEmpty()) {
            return
        }
        var items = this.registry.getGroup(appConfig)?.getItems() ?: return
        if (!dotsEnabled) {
            return
        }
        for (item in copies) {
            // A copy is added only if an equal item is still registered, so notifications removed
            // during the background work are not brought back.
            if (items.contains(item)) {
                this.registry.add(item)
                mediaTracker.onNotificationChanged(item, true)
            }
        }
    }

    public fun getRegistry(): NotificationRegistry {
        return this.registry
    }

    public fun matchesCurrentRanking(notification: StatusBarNotification, ranking: Ranking?): Boolean {
        // Checks against the system's current ranking from getCurrentRanking, not the cached
        // currentRankingMap.
        return matchesRanking(notification, getCurrentRanking(), ranking)
    }

    override fun onCreate() {
        super.onCreate()
        // In the posted branch, the lateinit fields are set only when the handler runs; later
        // lifecycle callbacks posted to the same handler run after it, in order.
        if (FeatureFlags.runOnMainThread) {
            this.appContext = getApplicationContext()
            this.preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
            this.preferences.registerOnSharedPreferenceChangeListener(this)
            this.dotsEnabled = this.preferences.getBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", false)
            this.mediaTracker = ActiveMediaTracker(this)
            this.lowPriorityBatcher = LowPriorityBatcher(this)
        } else {
            this.handler.post(Runnable {
                this@NotificationListener.appContext = getApplicationContext()
                this@NotificationListener.preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                this@NotificationListener.preferences.registerOnSharedPreferenceChangeListener(this@NotificationListener)
                this@NotificationListener.dotsEnabled = this@NotificationListener.preferences.getBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", false)
                this@NotificationListener.mediaTracker = ActiveMediaTracker(this@NotificationListener)
                this@NotificationListener.lowPriorityBatcher = LowPriorityBatcher(this@NotificationListener)
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the preference registration made in onCreate and disposes the batcher.
        if (FeatureFlags.runOnMainThread) {
            preferences.unregisterOnSharedPreferenceChangeListener(this)
            lowPriorityBatcher.dispose()
        } else {
            this.handler.post(Runnable {
                preferences.unregisterOnSharedPreferenceChangeListener(this@NotificationListener)
                lowPriorityBatcher.dispose()
            })
        }
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        if (FeatureFlags.runOnMainThread) {
            // Publishing the instance first means setCallback calls from this point on attach
            // directly.
            setListener(this)
            this.listenerConnected = true
            mediaTracker.start()
            // Replays the system's active notifications as a POSTED batch, so notifications posted
            // while disconnected get badges.
            syncActiveNotifications()
            getCallback()?.let {
                // The callback learns the registry before attachCallback links the registry and
                // tracker to it.
                it.onRegistryChanged(getRegistry())
                attachCallback(it)
            }
        } else {
            this.handler.post(Runnable {
                setListener(this@NotificationListener)
                this@NotificationListener.listenerConnected = true
                mediaTracker.start()
                syncActiveNotifications()
                getCallback()?.let {
                    it.onRegistryChanged(getRegistry())
                    attachCallback(it)
                }
            })
        }
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        if (FeatureFlags.runOnMainThread) {
            // The open batch is applied while listenerConnected is still true, so its posts reach
            // the registry before the flag turns false.
            flushPending()
            setListener(null)
            this.listenerConnected = false
            getRegistry().updateAll()
            mediaTracker.release()
        } else {
            this.handler.post(Runnable {
                flushPending()
                setListener(null)
                this@NotificationListener.listenerConnected = false
                getRegistry().updateAll()
                mediaTracker.release()
            })
        }
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        postNotification(sbn, null)
    }

    override fun onNotificationRankingUpdate(rankingMap: RankingMap?) {
        super.onNotificationRankingUpdate(rankingMap)
        // Null maps are ignored, so the cached map is never cleared.
        if (rankingMap == null) {
            return
        }
        if (FeatureFlags.runOnMainThread) {
            this.currentRankingMap = rankingMap
            this.rankingUpdatePending = true
            // With no callback, the update stays pending and attachCallback applies it later.
            if (getCallback() != null) {
                refreshRankings()
            }
        } else {
            this.handler.post(Runnable {
                this@NotificationListener.currentRankingMap = rankingMap
                this@NotificationListener.rankingUpdatePending = true
                if (getCallback() != null) {
                    refreshRankings()
                }
            })
        }
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        removeNotification(sbn, null)
    }

    /**
     * Applies the open batch first so findReplacedBadge sees current groups. If cancelling throws,
     * the badge is removed locally instead, and the method returns true in every case.
     */
    public fun cancelBadge(notificationItem: NotificationItem): Boolean {
        flushPending()
        try {
            if (!notificationItem.isGrouped && notificationItem.group != null) {
                var replaced = findReplacedBadge(notificationItem)
                if (replaced != null) {
                    cancelNotification(replaced.key)
                }
            }
            cancelNotification(notificationItem.key)
        } catch (e: Exception) {
            removeBadge(notificationItem)
            Logger.logException(e)
        }
        return true
    }

    public fun getHandler(): Handler {
        return this.handler
    }

    /**
     * Applies the open batch and calls updateAll even when dots are off; only the replay of active
     * notifications is skipped then.
     */
    fun syncActiveNotifications() {
        flushPending()
        this.registry.updateAll()
        if (!this.dotsEnabled) {
            return
        }
        var activeNotifications = fetchActiveNotifications()
        if (activeNotifications != null) {
            // The system's current map is passed so storeNotification caches it and the batch can
            // be matched against it.
            var rankingMap = getCurrentRanking()
            for (statusBarNotification in activeNotifications) {
                storeNotification(statusBarNotification, rankingMap)
            }
        }
    }

    override fun onActiveSessionsChanged(list: List<MediaController>?) {
        if (FeatureFlags.runOnMainThread) {
            flushPending()
            // Any open batch is applied before the tracker sees the new controllers, and a null
            // list is treated as empty.
            mediaTracker.updateControllers(list ?: emptyList())
        } else {
            handler.post(Runnable {
                flushPending()
                mediaTracker.updateControllers(list ?: emptyList())
            })
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // The value is read from the preferences field rather than the argument, and the resync
        // replays active notifications only when dots end up enabled.
        if ("dralalio.launcher.key.NOTIFICATION_DOTS" == key) {
            this.dotsEnabled = this.preferences.getBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", false)
            syncActiveNotifications()
        }
    }
}
