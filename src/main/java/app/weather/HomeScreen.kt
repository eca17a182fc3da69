/*
 * Builds and maintains the launcher's home screen as one list of tiles. The list holds app,
 * notification, widget and shortcut suggestion tiles, a clock/calendar tile, an optional app
 * widget, a media player and tutorial cards. Every tile is kept sorted by HomeHsiComparator in
 * hsiTiles. putHsi and refreshItem are the only paths that insert, replace, move or remove tiles,
 * and they notify hsiAdapter only while the screen is shown. Category, preference, media,
 * widget-slot, registration and notification callbacks all funnel into those two methods. The init
 * block builds the list before setting initialized, and onDestroy undoes each listener
 * registration made there.
 */
package app.weather

import android.content.SharedPreferences
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.HsiFactory
import dralalio.launcher.notification.ActiveMediaTracker
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.util.GoogleAssistantLauncher
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.UniqueList
import dralalio.launcher.widget.WidgetItem
import dralalio.launcher.widget.WidgetHsi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.LinkedHashSet

class HomeScreen(
        private val app: LauncherContext,
        private val hsiAdapter: HomeTileAdapter
): Screen(app, ScreenConfig.HOME, arrayOf(4, 6, 9, 1, 7), null), TimeClockWidget.TimeListener,
        Feed.FeedListener,
        State.ControllerListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        WidgetSlots.Listener,
        Condition,
        RegistrationManager.RegistrationListener,
        HsiFactory.Listener {

    private val appsHsi: AppsHsi
    val shortcutHsi: ShortcutHsi
    private val notificationHsi: NotificationHsi
    val appWidgetHsi: AppWidgetHsi
    private val mediaSuggestions: MediaSuggestionsController
    private val hsiFactory: HsiFactory
    private val preferences: SharedPreferences
    private var showMostUsedTutorial: Boolean = false
    /**
     * Provider order matters: loadHsiList and createInfoHsi ask them in this order, and the first
     * provider that yields an item for a record makes its tile.
     */
    private val hsiProviders: List<BaseSuggestionsController>
    private var showClock: Boolean = false
    private var showCalendar: Boolean = false
    private var hideDesktopLabels: Boolean = false
    /**
     * Read at construction and re-read in applyClockWidgetSwap; it decides the sort order given to
     * the clock and widget tiles.
     */
    var swapClockWithWidget: Boolean = false
        private set
    private val hsiComparator: HomeHsiComparator
    override var searchHsi: GoogleHsi? = null
    override val fabIcon: TintedDrawable? get() = this.searchHsi?.fabIcon
    var fabTapAction: ItemInfo? = null
        private set
    var fabSwipeAction: ItemInfo? = null
        private set
    private var mediaHsi: MediaHsi? = null
    private var clockCalendarHsi: ClockCalendarHsi? = null
    private var widgetHsi: WidgetHsi? = null
    /**
     * Set once to true and never changed, so isEditable always reports true.
     */
    private val editable: Boolean
    private var showMediaPlayer: Boolean = false
    /**
     * Stays false until loadHsiList has built the list; refreshItem, onCategoryItemsChanged and
     * onItemsChanged do nothing before then.
     */
    private var initialized: Boolean = false
    /**
     * Kept sorted by hsiComparator at all times, because findHsi binary-searches it and putHsi and
     * refreshItem insert at the index that search yields.
     */
    private var hsiTiles: MutableList<ListItem> = ArrayList()

    init {
        this.appsHsi = AppsHsi(app, this)
        this.shortcutHsi = ShortcutHsi(app, this)
        this.notificationHsi = NotificationHsi(app, this)
        this.appWidgetHsi = AppWidgetHsi(app, this)
        this.mediaSuggestions = MediaSuggestionsController(app, this)
        this.hsiFactory = app.getBadgeManager()
        this.preferences = app.getPreferences()
        this.showMostUsedTutorial = this.preferences.getBoolean(
                "dralalio.launcher.key.SHOW_MOST_USED_TUTORIAL", true)
        // The list is reused by loadHsiList and createInfoHsi, so this order sets which provider
        // owns a record that several could show.
        this.hsiProviders = listOf(
                this.mediaSuggestions,
                this.notificationHsi,
                this.appWidgetHsi,
                this.appsHsi,
                this.shortcutHsi)
        this.showClock = app.getPreferences().getBoolean(
                "dralalio.launcher.key.SHOW_CLOCK", true)
        this.showCalendar = app.getPreferences().getBoolean(
                "dralalio.launcher.key.SHOW_CALENDAR", true)
        this.swapClockWithWidget = app.getPreferences().getBoolean(
                "dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)
        this.hsiComparator = HomeHsiComparator()
        // fabTapAction is still null here; it is loaded later in the coroutine below.
        this.searchHsi = createSearchHsi()
        this.editable = true
        this.showMediaPlayer = this.preferences.getBoolean(
                "dralalio.launcher.key.SHOW_MEDIA_PLAYER", true)

        // Passes false because hsiTiles is still empty, so only the flag is read; tiles built
        // later take it from hideDesktopLabels.
        this.refreshDesktopLabels(false)

        app.navigator.registerListener(this)
        app.categories.getWidgetSlots().addListener(this)
        app.insetsHelper.attach(this)
        // Runs before initialized is set and before the preference, badge and scheduler listeners
        // below are registered, so no callback can touch a half-built list.
        this.loadHsiList()
        this.initialized = true

        app.getBadgeManager().registerObserver(this)
        app.timeClockWidget.addListener(this)
        this.preferences.registerOnSharedPreferenceChangeListener(this)
        app.scheduler.listener = this
        // Passes the finished list to updateItems. putHsi and refreshItem later mutate this same
        // list object.
        updateItems(hsiTiles)

        scope.launch {
            this@HomeScreen.fabTapAction = getFabItemInfo("dralalio.launcher.key.FAB_TAP_ACTION")
            // An unset or unresolvable swipe action falls back to the feed item, so fabSwipeAction
            // is non-null once this coroutine finishes.
            this@HomeScreen.fabSwipeAction = getFabItemInfo("dralalio.launcher.key.FAB_SWIPE_ACTION")
                    ?: GridWidgetItem(app, GridWidgetItem.FEED)
        }
        this.notificationHsi.start()
    }

    /**
     * The clock tile's sort order depends on swapClockWithWidget: -2 when swapped, else the grid's
     * max index. putHsi finds tiles by that order, so the old clock tile is removed here before
     * the swap flag changes; a later replace would not find it.
     */
    private fun applyClockWidgetSwap() {
        val clockCalendarHsi = this.clockCalendarHsi
        if (clockCalendarHsi != null) {
            this.putHsi(clockCalendarHsi, false)
        }
        // The widget moves to the clock's place or back: it is put in anew
        this.widgetHsi?.let { this.putHsi(it, false) }
        this.widgetHsi = null

        this.swapClockWithWidget = this.app.getPreferences().getBoolean(
                "dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)
        val index: Int
        val helper = this.app.getGridConfig()
        // When swapped, the grid index is derived from the widget's height, with 0 when there is
        // no widget. For example, max index 10 and height 4 give snapPosition(6); when not
        // swapped, the default index is used.
        if (this.swapClockWithWidget) {
            val widget = this.app.categories.getWidgetSlots().getWidgetItem() as WidgetItem?
            val height = if (widget != null) widget.height else 0
            index = helper.snapPosition(helper.getMaxIndex() - height)
        } else {
            index = helper.getDefaultIndex()
        }

        helper.setIndex(index)
        helper.savePadding()
        this.createClockCalendarHsi()
        // Re-adds the widget tile. setWidget gives it order getMaxIndex() when swapped and 0
        // otherwise.
        this.updateWidget()

        // After 100 ms the home list is asked to smooth-scroll back to its top.
        scope.launch {
            delay(100L)
            this@HomeScreen.app.homeEvents.dispatch(ActionEvent.SMOOTH_SCROLL_TO_TOP)
        }
    }

    /**
     * A null item removes the widget tile and clears the swap preference. Apply notifies this
     * screen's preference listener, which then runs applyClockWidgetSwap. A media tile and a
     * widget from the same package are never shown together, so each branch restores or drops the
     * media tile accordingly.
     */
    private fun setWidget(item: ItemInfo?) {
        if (item == null) {
            val widgetHsi = this.widgetHsi ?: return
            this.putHsi(widgetHsi, false)
            this.widgetHsi = null
            if (this.swapClockWithWidget) {
                val editor = this.app.getPreferences().edit()
                editor.putBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)
                editor.apply()
            }
            val packageName = NotificationListener.instance?.mediaTracker?.selected
                    ?.controller?.packageName
            // The media tile may have been held back because this widget belonged to the selected
            // player's app; now that the widget is gone, the media session is evaluated again.
            if (packageName == widgetHsi.model.getPackageName()) {
                this.updateMediaSession()
            }
        } else {
            // The widget's sort order mirrors the clock's: the grid's max index when swapped, 0
            // otherwise.
            val widgetHsi = WidgetHsi(this.app, item as WidgetItem,
                    if (this.swapClockWithWidget) this.app.getGridConfig().getMaxIndex() else 0)
            val mediaHsi = this.mediaHsi
            this.putHsi(widgetHsi, true)
            this.widgetHsi = widgetHsi
            if (mediaHsi != null && widgetHsi.model.getPackageName() == mediaHsi.packageName) {
                this.setMediaHsi(null)
            }
        }
    }

    /**
     * Re-asks the scheduler each time tiles change, so the most-used card can appear once
     * shouldShowTutorial holds.
     */
    private fun showMostUsedTutorialIfNeeded() {
        if (this.showMostUsedTutorial) {
            this.app.scheduler.updateRegistration(OnboardingType.MOST_USED_EXPLANATION, this)
        }
    }

    /**
     * Returns the tile of the first provider that can represent the item, or null when none can.
     * refreshItem treats null as "remove the item's tile".
     */
    private fun createInfoHsi(item: ItemInfo): AppInfoHsi? {
        for (provider in this.hsiProviders) {
            val listItem = provider.createItem(item)
            if (listItem != null) {
                val infoHsi = this.hsiFactory.createHsi(this.app, listItem) as AppInfoHsi
                if (this.hideDesktopLabels) {
                    infoHsi.setHidden(true)
                }

                return infoHsi
            }
        }
        return null
    }

    /**
     * Matches by equality with the current clock tile. If the list is non-empty and has no clock,
     * nothing scrolls and the miss is logged.
     */
    private fun scrollToClock() {
        val size = this.hsiTiles.size
        for (i in 0 until size) {
            if (this.hsiTiles[i] == this.clockCalendarHsi) {
                this.app.screens.scrollTo(i)
                return
            }
        }
        if (this.hsiTiles.isNotEmpty()) {
            ActionFallback.logException(RuntimeException("AtAGlanceHsi not found, hsiList: " + this.hsiTiles))
        }
    }

    /**
     * There are four outcomes. Media hidden by preference, or no active controller, clears the
     * tile. The same serial updates the existing tile in place. Otherwise a new tile is built,
     * unless the widget belongs to the controller's package, in which case the tile is cleared.
     */
    private fun updateMediaSession(activeController: ActiveMediaTracker.ActiveController?) {
        val mediaHsi = this.mediaHsi
        if (!this.showMediaPlayer) {
            this.setMediaHsi(null)
            return
        }
        if (mediaHsi != null) {
            if (activeController == null) {
                this.setMediaHsi(null)
                return
            }
            if (mediaHsi.serial == activeController.serial) {
                mediaHsi.updateNotification(activeController.notification)
                return
            }
        }
        var newMediaHsi: MediaHsi? = null
        if (activeController != null) {
            val widgetHsi = this.widgetHsi
            if (widgetHsi == null || widgetHsi.model.getPackageName() !=
                            activeController.controller.packageName) {
                newMediaHsi = MediaHsi(this.app, activeController)
            }
        }
        this.setMediaHsi(newMediaHsi)
    }

    // Inserts the hsi at its sorted position when absent, otherwise replaces or removes it.
    private fun putHsi(hsi: ListItem?, shouldRebind: Boolean) {
        // Throws for null and for items that aren't HsiActionListener, since the comparator casts
        // to that type.
        if (hsi !is HsiActionListener) {
            throw RuntimeException()
        }
        val shown = this.isInitialized()
        val i = this.findHsi(hsi, this.hsiTiles)
        // A miss always inserts, even when shouldRebind is false. A hit matches any tile with the
        // same type and order, not only this instance.
        if (i < 0) {
            val abs = LauncherUtil.toInsertionPoint(i)
            this.hsiTiles.add(abs, hsi)
            if (shown) {
                this.hsiAdapter.notifyItemInserted(abs)
            }
        } else if (shouldRebind) {
            this.hsiTiles[i] = hsi
            if (shown) {
                this.hsiAdapter.notifyItemChanged(i)
            }
        } else {
            this.hsiTiles.removeAt(i)
            if (shown) {
                this.hsiAdapter.notifyItemRemoved(i)
            }
        }
    }

    /**
     * setMediaHsi(null) with no current tile returns at the identity check, so putHsi below never
     * receives a null tile.
     */
    private fun setMediaHsi(mediaHsi: MediaHsi?) {
        if (this.mediaHsi == mediaHsi) {
            return
        }
        this.mediaHsi?.unbind()
        if (mediaHsi != null) {
            this.putHsi(mediaHsi, true)
        } else {
            this.putHsi(this.mediaHsi, false)
        }
        this.mediaHsi = mediaHsi
        // Reports whether a media tile now exists, not whether the player is actually playing.
        this.app.flowStarter.sendMediaPlaying(mediaHsi != null)
    }

    private fun setMostUsedTutorialEnabled(enabled: Boolean) {
        this.showMostUsedTutorial = enabled
        val editor = this.preferences.edit()
        editor.putBoolean("dralalio.launcher.key.SHOW_MOST_USED_TUTORIAL", enabled)
        editor.apply()
    }

    /**
     * Rebuilds the list from scratch. size is captured before each provider adds its tiles, so the
     * duplicate scan only looks at tiles from earlier providers. The list is sorted once at the
     * end rather than kept sorted during the loop. Tutorial cards, the clock and the widget are
     * then placed through putHsi into the sorted list.
     */
    private fun loadHsiList() {
        this.hsiTiles = ArrayList()
        for (provider in this.hsiProviders) {
            val size = this.hsiTiles.size
            for (itemInfo in provider.visibleRecords()) {
                var i = 0
                while (i < size) {
                    val listItem = this.hsiTiles[i]
                    if (listItem is AppInfoHsi && listItem.getItem() == itemInfo) {
                        break
                    }
                    i++
                }
                if (i == size) {
                    val appInfoHsi = provider.createItem(itemInfo)
                    if (appInfoHsi != null) {
                        val infoHsi = this.hsiFactory.createHsi(this.app, appInfoHsi) as AppInfoHsi
                        if (this.hideDesktopLabels) {
                            infoHsi.setHidden(true)
                        }
                        this.hsiTiles.add(infoHsi)
                    }
                }
            }
        }
        this.hsiTiles.sortWith(this.hsiComparator)
        this.showMostUsedTutorialIfNeeded()
        val iterator = this.app.scheduler.registrations.iterator()
        while (iterator.hasNext()) {
            this.onRegistrationAdded(iterator.next())
        }
        this.createClockCalendarHsi()
        this.updateWidget()
    }

    private fun updateClockCalendarVisibility() {
        this.showClock = this.app.getPreferences().getBoolean("dralalio.launcher.key.SHOW_CLOCK", true)
        this.showCalendar = this.app.getPreferences().getBoolean("dralalio.launcher.key.SHOW_CALENDAR", true)
        this.createClockCalendarHsi()
    }

    /**
     * Each item is refreshed separately, so one collection can lead to several inserts, moves or
     * removals.
     */
    private fun refreshItems(collection: Collection<ItemInfo>) {
        val iterator = collection.iterator()
        while (iterator.hasNext()) {
            this.refreshItem(iterator.next())
        }
    }

    /**
     * Returns null when the Google button preference is off. Non-debug builds always use the
     * Google icon.
     */
    private fun createSearchHsi(): GoogleHsi? {
        if (!this.preferences.getBoolean("dralalio.launcher.key.GOOGLE_BUTTON", false)) {
            return null
        }
        val iconRes: Int
        if (!DeviceFlags.isDebug()) {
            iconRes = R.drawable.ic_google
        } else {
            val tapAction = this.fabTapAction
            // Icon type 1 follows the tap action and type 2 is a fixed icon; any other stored
            // value throws SwitchCaseException.
            when (val iconType = this.preferences.getInt("dralalio.launcher.key.FAB_ICON_TYPE", 1)) {
                1 -> {
                    if (tapAction == null) {
                        iconRes = R.drawable.ic_help_24dp
                    } else if (tapAction is GridWidgetItem) {
                        iconRes = tapAction.getIconResId()
                    } else {
                        val packageName = tapAction.config.packageName
                        if (packageName == "com.google.android.googlequicksearchbox" ||
                                packageName == "com.google.android.apps.searchlite") {
                            iconRes = R.drawable.ic_google
                        } else if (tapAction is AppShortcut) {
                            val flags = tapAction.getFlags()
                            // Flags are tested in this order and the first set bit wins. For
                            // example, flags 20 has both 4 and 16 set and gets the message icon.
                            iconRes = when {
                                (4L and flags) == 4L -> R.drawable.ic_message_24dp
                                (16L and flags) == 16L -> R.drawable.ic_music_note_24dp
                                (64L and flags) == 64L -> R.drawable.ic_web_24dp
                                (256L and flags) == 256L -> R.drawable.ic_camera_24dp
                                (1024L and flags) == 1024L -> R.drawable.ic_call_24dp
                                else -> R.drawable.ic_fab_fallback
                            }
                        } else {
                            iconRes = R.drawable.ic_fab_fallback
                        }
                    }
                }
                2 -> iconRes = R.drawable.ic_niagara_outlined
                else -> throw SwitchCaseException(iconType)
            }
        }
        return GoogleHsi(this.app,
                ResourceCompat.loadDrawable(this.context, iconRes))
    }

    /**
     * Returns true when the list changed. i ends at hsiTiles.size when the item has no tile, and
     * is only used when a tile was found.
     */
    private fun refreshItem(item: ItemInfo): Boolean {
        if (!this.initialized) {
            return false
        }
        val shown = this.isInitialized()
        var appInfoHsi: AppInfoHsi? = null
        val newHsi = this.createInfoHsi(item)
        var i = 0
        for (listItem in this.hsiTiles) {
            if (listItem is AppInfoHsi && listItem.getItem() == item) {
                appInfoHsi = listItem
                break
            }
            i++
        }
        if (newHsi == null) {
            if (appInfoHsi != null) {
                this.hsiTiles.removeAt(i)
                if (shown) {
                    this.hsiAdapter.notifyItemRemoved(i)
                }
                return true
            }
            return false
        }
        // The insertion point is computed while the old tile is still in the list, so it can be
        // off by one for the move below.
        var position = this.findHsi(newHsi, this.hsiTiles)
        position = LauncherUtil.toInsertionPoint(position)
        if (appInfoHsi == null) {
            this.hsiTiles.add(position, newHsi)
            if (shown) {
                this.hsiAdapter.notifyItemInserted(position)
            }
            return true
        } else if (i == position) {
            this.hsiTiles[i] = newHsi
            if (shown) {
                this.hsiAdapter.notifyItemChanged(i)
            }
            return true
        } else {
            // If the old tile sorts before the new one, removing it shifts the target down one.
            // For example, with orders [1,2,3,5,7] and the old tile of order 3 at index 2 becoming
            // order 6, the search gives 4. The compare is negative, so the position becomes 3 and
            // the list becomes [1,2,5,6,7], reported as a move from 2 to 3.
            val compare = this.hsiComparator.compare(appInfoHsi, newHsi)
            this.hsiTiles.removeAt(i)
            if (compare < 0) {
                position--
            }
            this.hsiTiles.add(position, newHsi)
            if (shown) {
                this.hsiAdapter.notifyItemMoved(i, position)
            }
            return true
        }
    }

    // Binary search over the list sorted by hsi type and order.
    private fun findHsi(hsi: ListItem, list: List<ListItem>): Int {
        return Collections.binarySearch(list, hsi, this.hsiComparator)
    }

    /**
     * The notification and shortcut providers are updated first. For any category but 6, the
     * most-used items are refreshed too, since their tiles can be affected by the change.
     */
    private fun onCategoryItemsChanged(category: Int, items: MutableSet<ItemInfo>) {
        if (!this.initialized) {
            return
        }
        this.notificationHsi.onCategoryChanged(category)
        this.shortcutHsi.onCategoryChanged(category)
        if (category != 6) {
            items.addAll(this.app.categories.getMostUsedCategory().getItems())
        }
        this.refreshHsis(items)
    }

    private fun updateMediaSession() {
        val controller = NotificationListener.instance?.mediaTracker?.selected
        this.updateMediaSession(controller)
    }

    /**
     * Updated items only trigger a redraw of the shown tiles. Changed items are given to every
     * provider first, then refreshed together with the most-used items.
     */
    override fun onItemsChanged(addedItems: List<ItemInfo>, updatedItems: List<ItemInfo>,
            changedItems: List<ItemInfo>) {
        if (!this.initialized) {
            return
        }
        if (this.isInitialized() && updatedItems.isNotEmpty()) {
            this.hsiAdapter.notifyTilesChanged()
        }
        if (changedItems.isNotEmpty()) {
            for (provider in this.hsiProviders) {
                provider.updateItems(changedItems)
            }
            val items = UniqueList<ItemInfo>()
            items.addAll(changedItems)
            items.addAll(this.app.categories.getMostUsedCategory().getItems())
            this.refreshHsis(items)
        }
    }

    /** The tiles are shown: changes to them go to the list adapter as they are made. */
    private fun isInitialized(): Boolean = isShown()

    /** Builds the tiles anew (after a migration) and shows them. */
    fun reload() {
        // loadHsiList assigns a new list object to hsiTiles, so updateItems has to receive it
        // again.
        this.loadHsiList()
        updateItems(hsiTiles)
    }

    /**
     * Used by tutorial callbacks. With add false, a tile that is present is removed, but an absent
     * one is inserted.
     */
    fun placeHsi(hsi: ListItem, add: Boolean) {
        this.putHsi(hsi, add)
        this.showMostUsedTutorialIfNeeded()
    }

    /**
     * putHsi with true replaces the clock tile of the same order. The clock part is hidden while
     * swapped, and the calendar follows its preference.
     */
    fun createClockCalendarHsi() {
        val i = if (this.swapClockWithWidget) {
            -2
        } else {
            this.app.getGridConfig().getMaxIndex()
        }
        val clockHsi = ClockCalendarHsi(this.app, this.showClock && !this.swapClockWithWidget,
                this.showCalendar, this.swapClockWithWidget, i)
        this.putHsi(clockHsi, true)
        this.clockCalendarHsi = clockHsi
    }

    fun refreshHsis(collection: Collection<ItemInfo>) {
        this.refreshItems(collection)
        this.showMostUsedTutorialIfNeeded()
    }

    /**
     * All three must hold: the card wasn't dismissed, the most-used category has items, and at
     * least one most-used tile is in the list.
     */
    override fun shouldShowTutorial(type: OnboardingType): Boolean {
        require(type == OnboardingType.MOST_USED_EXPLANATION)
        return this.showMostUsedTutorial &&
                this.app.categories.getMostUsedCategory().getItems().isNotEmpty() &&
                this.hsiTiles.any { (it as HsiActionListener).type == Placement.MOST_USED }
    }

    override fun onCategoryUpdated(category: Int, added: List<ItemInfo>, removed: List<ItemInfo>,
            before: Collection<ItemInfo>, after: Collection<ItemInfo>) {
        super.onCategoryUpdated(category, added, removed, before, after)
        // A LinkedHashSet merges items that appear in both lists.
        val set = LinkedHashSet<ItemInfo>()
        set.addAll(added)
        set.addAll(removed)
        this.onCategoryItemsChanged(category, set)
    }

    override fun onExit() {
        super.onExit()
        this.app.homeEvents.setHomeActive(false)
    }

    /**
     * Does nothing when the media tile isn't in the list. A playback change is sent with payload
     * 2, and anything else as a full change.
     */
    fun onContentChanged(hsi: MediaHsi, playbackChanged: Boolean) {
        val index = this.findHsi(hsi, this.hsiTiles)
        if (index < 0) {
            return
        }
        if (playbackChanged) {
            this.hsiAdapter.notifyItemChanged(index, 2)
        } else {
            this.hsiAdapter.notifyItemChanged(index)
        }
    }

    fun updateWidget() {
        this.setWidget(this.app.categories.getWidgetSlots().getWidgetItem())
    }

    /**
     * With true, every tile is updated and the shown list is redrawn; with false, only the flag is
     * re-read.
     */
    fun refreshDesktopLabels(applyToTiles: Boolean) {
        this.hideDesktopLabels = this.preferences.getBoolean(
                "dralalio.launcher.key.HIDE_DESKTOP_LABELS", false)
        if (applyToTiles) {
            for (listItem in this.hsiTiles) {
                listItem.setHidden(this.hideDesktopLabels)
            }

            if (this.isInitialized()) {
                this.hsiAdapter.notifyTilesChanged()
            }
        }
    }

    override fun createTutorial(type: OnboardingType, host: GridSnapshot.DialogHost): GridSnapshot {
        require(type == OnboardingType.MOST_USED_EXPLANATION)
        // Tapping the card turns the tutorial off for good through the saved preference.
        return GridSnapshot(host, R.string.tutorial_recently_used,
                iconResId = R.drawable.ic_clock_24dp,
                type = Placement.MOST_USED_INFO,
                clickAction = { _: GridSnapshot, _: View -> this.setMostUsedTutorialEnabled(false) })
    }

    /**
     * Debug builds launch the stored swipe action at the FAB's bounds; other builds open Discover.
     * Either way the swipe is reported as handled.
     */
    override fun onFabSwiped(view: View): Boolean {
        if (DeviceFlags.isDebug()) {
            this.fabSwipeAction?.launchWithBounds(this.app, view.screenRect, null)
        } else {
            GoogleAssistantLauncher.openDiscover(this.context)
        }
        return true
    }

    /**
     * The grid's max index may have changed, so the clock and widget tiles are rebuilt with their
     * orders.
     */
    override fun onGridChanged(grid: GridConfig) {
        super.onGridChanged(grid)
        this.createClockCalendarHsi()
        this.updateWidget()
    }

    override fun onCategoryItemAdded(category: Int, item: ItemInfo) {
        super.onCategoryItemAdded(category, item)
        val set = LinkedHashSet<ItemInfo>()
        // The added item is put in explicitly, along with the category's current items.
        set.addAll(this.app.categories.getCategories()[category].getItems())
        set.add(item)
        this.onCategoryItemsChanged(category, set)
    }

    override fun onFabLongClick(view: View) {
        // Debug builds open the tap-action chooser; other builds open the Assistant.
        if (DeviceFlags.isDebug()) {
            this.app.screens.onFabActionChanged("dralalio.launcher.key.FAB_TAP_ACTION")
        } else {
            GoogleAssistantLauncher.openAssistant(this.context)
        }
    }

    override fun onMediaControllerChanged(activeController: ActiveMediaTracker.ActiveController?) {
        this.updateMediaSession(activeController)
    }

    override fun onHomePressed(): Boolean {
        this.app.homeEvents.updateStatusBar()
        return true
    }

    override fun isEditable(): Boolean {
        return this.editable
    }

    override fun onFocusRequested() {
        this.scrollToClock()
    }

    /**
     * Runs the preference read and lookup on the IO dispatcher. A missing or negative key gives
     * null.
     */
    internal suspend fun getFabItemInfo(key: String): ItemInfo? {
        return withContext(Dispatchers.IO) {
            val itemKey = this@HomeScreen.preferences.getInt(key, -1)
            if (itemKey >= 0) {
                this@HomeScreen.app.homeGrid.findItem(IconRecord.fromKey(itemKey), true)
            } else {
                null
            }
        }
    }

    override fun onRegistrationRemoved(registration: Registration) {
        val type = registration.event
        // Tutorial cards are found by their event, and each removal takes out only the first card
        // that matches.
        val listItem = this.hsiTiles.firstOrNull { it is GridSnapshot && it.getEvent() == type }
        if (listItem != null) {
            this.placeHsi(listItem, false)
        }
    }

    override fun onFabClick(view: View) {
        if (DeviceFlags.isDebug()) {
            this.fabTapAction?.launchWithBounds(this.app, view.screenRect, null)
        } else {
            GoogleAssistantLauncher.openSearch(this.context)
        }
    }

    override fun onSlotChanged(slot: Int, oldItem: ItemInfo?, newItem: ItemInfo?) {
        // Only slot 5 drives the home widget; changes to other slots are ignored.
        if (slot == 5) {
            this.setWidget(newItem)
        }
    }

    override fun onCategoryItemRemoved(category: Int, item: ItemInfo) {
        super.onCategoryItemRemoved(category, item)
        val set = LinkedHashSet<ItemInfo>()
        // The removed item is no longer among the category's items, so it is added explicitly to
        // get its tile refreshed or dropped.
        set.addAll(this.app.categories.getCategories()[category].getItems())
        set.add(item)
        this.onCategoryItemsChanged(category, set)
    }

    override fun onTimeChanged(time: Long) {
        // Scrolls only while this screen is the current one.
        if (this.app.screens.currentScreen() == this) {
            this.scrollToClock()
        }
    }

    /**
     * The tile comes from the registration's own condition, which for this screen is
     * createTutorial below.
     */
    override fun onRegistrationAdded(registration: Registration) {
        val host = GridSnapshot.DialogHost(this.app, registration)
        this.placeHsi(registration.condition.createTutorial(registration.event, host), true)
    }

    /**
     * Keys not listed here are ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        when (key) {
            "dralalio.launcher.key.GOOGLE_BUTTON", "dralalio.launcher.key.FAB_ICON_TYPE" -> {
                this.searchHsi = this.createSearchHsi()
                this.app.screens.refreshScreen(this)
            }
            "dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET" -> this.applyClockWidgetSwap()
            "dralalio.launcher.key.FAB_TAP_ACTION" -> {
                // The icon depends on the tap action, so the action is loaded first, then the icon
                // is rebuilt and the screen refreshed, in this order inside the coroutine.
                scope.launch {
                    this@HomeScreen.fabTapAction = getFabItemInfo(key)
                    this@HomeScreen.searchHsi = createSearchHsi()
                    this@HomeScreen.app.screens.refreshScreen(this@HomeScreen)
                }
            }
            "dralalio.launcher.key.SHOW_CALENDAR" -> this.updateClockCalendarVisibility()
            "dralalio.launcher.key.SHOW_CLOCK" -> this.updateClockCalendarVisibility()
            "dralalio.launcher.key.SHOW_MEDIA_PLAYER" -> {
                // The value is read from the changed preferences and the media tile is added or
                // dropped to match it.
                this.showMediaPlayer = sharedPreferences.getBoolean("dralalio.launcher.key.SHOW_MEDIA_PLAYER", true)
                this.updateMediaSession()
            }
            "dralalio.launcher.key.FAB_SWIPE_ACTION" -> {
                scope.launch {
                    this@HomeScreen.fabSwipeAction = getFabItemInfo(key)
                            ?: GridWidgetItem(app, GridWidgetItem.FEED)
                }
            }
        }
    }

    /** The notifications of [groups] changed: the tiles of their apps show their newest preview, or none. */
    override fun flush(groups: List<AppConfig>) {
        // Every home-grid item whose config is in groups is refreshed.
        this.refreshHsis(this.app.homeGrid.getItems().filter { it.config in groups })
    }

    /** Scrolls the home screen back to its top. */
    fun resetScroll() = app.homeEvents.dispatch(ActionEvent.SMOOTH_SCROLL_TO_TOP)

    /** The list of all apps that opens from the home screen (its FAB's list). */
    val fab: FabHandler get() = app.screens.getFabHandler()

    fun hasWidget(): Boolean = this.widgetHsi != null

    /** The home padding changed: the clock and the widget take their places anew. */
    fun notifyChanged() = this.onGridChanged(this.app.getGridConfig())

    /** The widget's tile is bound again (its place or size changed). */
    fun refreshWidget() {
        val widgetHsi = this.widgetHsi ?: return
        val i = this.hsiTiles.indexOf(widgetHsi)
        if (i >= 0 && this.isInitialized()) {
            this.hsiAdapter.notifyItemChanged(i)
        }
    }

    /**
     * Unlike scrollToClock, a missing widget tile does nothing and logs nothing.
     */
    fun scrollToWidget() {
        if (this.widgetHsi != null) {
            val size = this.hsiTiles.size
            for (i in 0 until size) {
                if (this.hsiTiles[i] == this.widgetHsi) {
                    this.app.screens.scrollTo(i)
                    return
                }
            }
        }
    }

    /**
     * Undoes each registration made in init, including clearing the scheduler listener this screen
     * set.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.app.categories.getWidgetSlots().removeListener(this)
        this.app.insetsHelper.detach(this)
        this.app.timeClockWidget.removeListener(this)
        this.preferences.unregisterOnSharedPreferenceChangeListener(this)
        this.app.navigator.unregisterListener(this)
        this.app.scheduler.listener = null
        this.app.getBadgeManager().unregisterObserver(this)
    }

    /**
     * Marks home active and updates the status bar on every entry; onExit clears the flag.
     */
    override fun onEnter() {
        super.onEnter()
        this.app.homeEvents.setHomeActive(true)
        this.app.homeEvents.updateStatusBar()
    }

    override fun onStyleChanged(scheme: LayoutState, animate: Boolean) {
    }

    override fun hasFab(): Boolean {
        return true
    }

    override val isDismissable: Boolean get() {
        return false
    }

    /**
     * Sorts by placement type ordinal, then by order within a type. For example, two tiles of the
     * same type with orders 3 and 5 compare as -2, so order 3 comes first. A result of 0 means
     * putHsi and findHsi treat the tiles as the same slot.
     */
    class HomeHsiComparator : Comparator<ListItem> {
        override fun compare(left: ListItem, right: ListItem): Int {
            left as HsiActionListener
            right as HsiActionListener
            var result = left.type.ordinal - right.type.ordinal
            if (result == 0) {
                result = left.order - right.order
            }
            return result
        }
    }
}
