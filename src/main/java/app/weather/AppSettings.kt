package app.weather

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import common.SearchScreen
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.ActiveMediaTracker
import dralalio.launcher.notification.ChildNotificationItem
import dralalio.launcher.notification.NotificationSettings
import dralalio.launcher.util.SingleLiveEvent
import dralalio.launcher.util.SwitchCaseException

class AppSettings(private val launcher: LauncherContext) : GridListener, Screen.Callback, Tickable,
	NotificationSettings.Listener {

	private val adapter = HomeTileAdapter(launcher)
	private val dragCallback: ItemTouchHelper.Callback = SwipeCallback(0, 0, adapter)
	private val observers = SingleLiveEvent<ScreenEvent>()

	private val pendingItems = mutableListOf<AppConfig>()
	private val handler = Handler(Looper.getMainLooper())

	// Forwards the batch of changed groups collected since the last post to both screens.
	private val flushRunnable = Runnable {
		home.flush(pendingItems)
		getFabHandler().flush(pendingItems)
		pendingItems.clear()
	}

	private lateinit var home: HomeScreen
	private lateinit var fabHandler: FabHandler

	private lateinit var currentScreen: Screen
	private var listView: RecyclerView? = null
	private var transitioning = false
	private var transitionLocked = false

	init {
		launcher.tickListeners.addListener(this)
	}

	fun removeItemsMatching(item: DismissableItem) {
		val key = item.key
		val tiles = adapter.getTiles()
		for (i in tiles.indices) {
			val existing = tiles[i]
			if (existing is DismissableItem && existing.key == key) {
				existing.onRemove()
				adapter.notifyItemChanged(i, 1)
			}
		}
	}

	private fun removeExpired(time: Long) {
		for ((position, item) in adapter.getTiles().withIndex()) {
			if (item !is ChildNotificationItem) continue
			if (item.notification.removeExpired(time)) {
				adapter.notifyItemChanged(position, 3)
			}
		}
	}

	fun handleBack(): Boolean {
		return currentScreen.goBack()
	}

	override fun onGroupChanged(group: AppConfig, posted: Boolean) {
		if (!posted) return
		if (pendingItems.isEmpty()) {
			handler.post(flushRunnable)
		}
		pendingItems.add(group)
	}

	override fun onItemsChanged(
		added: List<AppUsageRecord>,
		removed: List<AppUsageRecord>,
		modified: List<AppUsageRecord>,
	) {
		refreshAdapter()
	}

	override fun onScreenReady() = Unit

	fun navigateTo(screen: Screen, forced: Boolean = false): Boolean {
		val locked = transitionLocked
		if (!(forced || !locked)) return false
		if (!forced && currentScreen.getState() === screen.getState()) return false
		switchScreen(screen)
		return true
	}

	private fun switchScreen(screen: Screen) {
		require(!transitioning) { "Updated screen during screen transition" }
		transitioning = true
		this.currentScreen.onExit()
		if (this.currentScreen.isDismissable) {
			this.currentScreen.stopAll()
		}
		this.currentScreen = screen
		launcher.homeEvents.setSearchShown(screen.getState() == ScreenConfig.SEARCH)
		if (screen.isDismissable) {
			screen.handleBack()
		}
		transitioning = false
		this.currentScreen.onEnter()
	}

	fun navigateBack(): Boolean = navigateTo(home)

	fun moveItemIfAllowed(from: Int, to: Int): Boolean {
		if (from == to) return false
		val target = adapter.getTiles()[to]
		return isMovable(target) && currentScreen.moveItem(from, to)
	}

	fun moveItem(from: Int, to: Int) {
		adapter.notifyItemMoved(from, to)
	}

	fun refreshAdapter() {
		adapter.notifyTilesChanged()
	}

	override fun onSelectedChanged(state: ActiveMediaTracker.ActiveController?) = Unit

	fun removeItem(position: Int) {
		adapter.notifyItemRemoved(position)
	}

	fun removeAndMoveItem(from: Int, to: Int) {
		adapter.notifyItemRemoved(from)
		adapter.notifyItemMoved(from, to)
	}

	fun setTransitionLocked(lock: Boolean) {
		transitionLocked = lock
	}

	fun openSettings() = HiddenAppsSettingsPage.openLauncherSettings(launcher)

	fun reloadScreen(): Boolean {
		return navigateTo(home, true)
	}

	override fun onTick(time: Long) = removeExpired(time)

	fun onStart() = Unit

	fun isDismissable(item: ListItem): Boolean {
		return item is DismissableItem && item.isDismissable
	}

	fun setItems(items: List<ListItem>, animate: Boolean) = adapter.setTiles(items, animate)

	fun initialize() {
		this.currentScreen = DefaultScreen(launcher)
		val home = HomeScreen(launcher, adapter)
		this.home = home
		this.fabHandler = FabHandler(launcher, home)
		launcher.widgetHost.setListener(this)
		launcher.homeGrid.addListener(this)
	}

	val currentState: ScreenConfig
		get() = currentScreen.getState()

	/** The home screen. */
	val homeScreen: HomeScreen get() = home

	fun bindItems(binder: ItemBinder) {
		for ((i, item) in adapter.getTiles().withIndex()) {
			if (item is SpacerItem) continue
			val tile = binder.getViewHolder(i)
			tile ?: return
			item.onBind(tile)
			break
		}
	}

	fun getFabHandler(): FabHandler = fabHandler

	fun canHandleView(view: View?) = currentScreen.canHandleView(view)

	fun showAllApps(): Boolean {
		return navigateTo(fabHandler)
	}

	fun notifyAllChanged() {
		adapter.notifyItemRangeChanged(0, currentScreen.items.size)
	}

	fun getDragCallback(): ItemTouchHelper.Callback = dragCallback

	fun getAdapter(): HomeTileAdapter = adapter

	fun getObservers(): SingleLiveEvent<ScreenEvent> = observers

	fun onFabActionChanged(key: String) {
		val action = when (key) {
			"dralalio.launcher.key.FAB_SWIPE_ACTION" -> home.fabSwipeAction
			"dralalio.launcher.key.FAB_TAP_ACTION" -> home.fabTapAction
			else -> throw SwitchCaseException(key)
		}
		navigateTo(FabActionScreen(launcher, key, action))
	}

	fun attachView(view: View) {
		listView = view.findViewById(R.id.recycler_view)
		currentScreen.onAttach(view)
	}

	fun detachView(view: View) {
		listView = null
		currentScreen.onDetach(view)
	}

	fun isSameScreen(target: Screen): Boolean {
		return currentScreen == target
	}

	fun notifyRangeChanged(position: Int, count: Int) {
		adapter.notifyItemRangeChanged(position, count)
	}

	fun currentScreen(): Screen = currentScreen

	/** A row can be dragged elsewhere when it shows an item that can be moved. */
	fun isMovable(item: ListItem): Boolean = item is AppItem && item.record.isMovable()

	/** A tile is being dragged: the list stays on its screen. */
	val isHomeLocked: Boolean get() = transitionLocked

	/** The screen shown has no search (only home and all apps have one). */
	val isSearchDisabled: Boolean get() = !currentScreen.isTopLevel()

	/** The home screen is shown. */
	val isHomeShown: Boolean get() = currentScreen === home

	/** Back to the home screen, from wherever the list is. */
	fun showHome(): Boolean {
		if (isHomeShown) return false
		return navigateTo(home, true)
	}

	fun launchSearch(): Boolean {
		return navigateTo(SearchScreen(launcher, home))
	}

	/** A double tap on the list locks the screen (the lock gesture, when it is on). */
	fun onTap(): Boolean = launcher.lockScreenManager.tryLock()

	/** The search was submitted: the search screen opens its first result from [view]. */
	fun onSearchSubmitted(view: View) {
		(currentScreen as? SearchScreen)?.openFirstResult(view)
	}

	/** The launcher is left for its settings: the list is home again when the user comes back. */
	fun dismiss() {
		showHome()
	}

	/** After a migration: the home screen builds its rows anew and is shown. */
	fun reset() {
		home.reload()
		navigateTo(home, true)
	}

	// The FAB's gestures go to the screen shown.
	fun onTap(view: View) = currentScreen.onFabClick(view)

	fun onLongPress(view: View) = currentScreen.onFabLongClick(view)

	fun onSwipeUp(view: View): Boolean = currentScreen.onFabSwiped(view)

	/** Scrolls the list shown to its row [position]. */
	fun scrollTo(position: Int) {
		(listView?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
	}

	/** [screen] changed what it shows around its rows: if it is shown, its rows are bound again. */
	fun refreshScreen(screen: Screen) {
		if (!isSameScreen(screen)) return
		adapter.notifyTilesChanged()
		launcher.fabIconController.updateState(screen)
	}
}
