package app.weather

import android.content.Context
import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.SectionManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren

/**
 * One state of the launcher list (home, all apps, search, hidden apps, ...), shown by the navigator
 * ([LauncherContext.screens]): its rows, scrollbar sections, toolbar title and FAB icon.
 * [categories] are the item categories it lists, [parentScreen] the screen it was opened from.
 */
abstract class Screen(
    val launcher: LauncherContext,
    val type: ScreenConfig,
    val categories: Array<Int>,
    val parentScreen: Screen?,
) : GridListener {
    /** Told by a screen that has its rows. */
    interface Callback {
        fun onScreenReady()
    }


    val context: Context get() = launcher.appContext

    /** Runs the screen's work; cancelled when the screen is left ([stopAll]) or destroyed. */
    val scope = MainScope()

    /** The screen's rows; set, they are shown if the screen is. */
    var items: List<ListItem> = emptyList()
        protected set(value) {
            field = value
            if (isShown()) launcher.screens.setItems(value, false)
        }

    /** The sections of the side scrollbar; set, the scrollbar shows them if the screen is shown. */
    protected var sections: List<SectionManager.SectionEntry> = emptyList()
        set(value) {
            field = value
            if (isShown()) launcher.scrollbar.onSectionsUpdated(this)
        }

    open val titleState: TitleState? get() = null
    open val fabIcon: TintedDrawable? get() = null
    open val isFabAccent: Boolean get() = false

    /** A screen that is closed (its work stopped) when another one is shown. */
    open val isDismissable: Boolean get() = parentScreen != null

    fun getState(): ScreenConfig = type

    /** Home and all apps, whose scrollbar lists the app sections. */
    open fun isTopLevel(): Boolean = type == ScreenConfig.HOME || type == ScreenConfig.ALL

    fun listItems(): List<ListItem> = items

    internal fun sectionEntries(): List<SectionManager.SectionEntry> = sections

    internal fun setSections(sections: List<SectionManager.SectionEntry>) {
        this.sections = sections
    }

    fun updateItems(items: List<ListItem>) {
        this.items = items
    }

    fun isShown(): Boolean = launcher.screens.isSameScreen(this)

    open fun onEnter() {
        launcher.screens.setItems(items, true)
        launcher.fabIconController.updateState(this)
        launcher.scrollbar.onSectionsUpdated(this)
        onAttachListeners()
    }

    /** The screen is shown: it starts to listen for what it shows. */
    open fun onAttachListeners() {}

    open fun onExit() {}

    open fun onAttach(view: View) {}

    open fun onDetach(view: View) {}

    /** Back pressed on this screen ([handleClick]). */
    open fun goBack(): Boolean = handleClick()

    /**
     * Back: a screen opened from the settings goes back to them ([onSettingsClick]), any other to the screen it was
     * opened from, or home; false if already home.
     */
    open fun handleClick(): Boolean {
        if (onSettingsClick()) return true
        if (type == ScreenConfig.HOME) return false
        val parent = parentScreen
        return if (parent != null) launcher.screens.navigateTo(parent) else launcher.screens.navigateBack()
    }

    /** Shown anew as a dismissable screen: drop what a previous visit left. */
    open fun handleBack() {
        scope.coroutineContext.cancelChildren()
    }

    /** A screen opened from the settings goes back to them: true when it did. */
    open fun onSettingsClick(): Boolean = false

    /** The screen is left for good: it stops its work ([onRelease]). */
    fun stopAll() = onRelease()

    open fun onRelease() = releaseResources()

    /** Stops the screen's work. */
    protected fun releaseResources() {
        scope.coroutineContext.cancelChildren()
    }

    /** Moves the row [from] to [to] when the screen lets its rows be reordered. */
    open fun moveItem(from: Int, to: Int): Boolean = false

    /** Whether a drag or touch on [view] is the screen's to handle. */
    open fun canHandleView(view: View?): Boolean = false

    /** The items changed; a screen that lists them builds its rows anew. */
    override fun onItemsChanged(added: List<AppUsageRecord>, removed: List<AppUsageRecord>, changed: List<AppUsageRecord>) {}

    /** The notifications of [groups] changed: the rows of their apps are bound again (their dots). */
    open fun flush(groups: List<AppConfig>) {
        if (!isShown()) return
        items.forEachIndexed { position, item ->
            if (item is AppItem && item.record.config in groups) launcher.screens.notifyRangeChanged(position, 1)
        }
    }

    // The FAB of the screen: tapped, long-pressed, swiped up.
    open fun onFabClick(view: View) {}

    open fun onFabLongClick(view: View) {}

    open fun onFabSwiped(view: View): Boolean = false

    open fun hasFab(): Boolean = fabIcon != null

    /** The home key was pressed on this screen; true when the screen took it. */
    open fun onHomePressed(): Boolean = false

    /** The user may rearrange the screen's rows. */
    open fun isEditable(): Boolean = false

    /** The screen is asked to show its main row (e.g. the clock on the home screen). */
    open fun onFocusRequested() {}

    /** The search button shown on the screen, if any. */
    open var searchHsi: GoogleHsi? = null

    /** The home theme changed. */
    open fun onStyleChanged(scheme: LayoutState, animate: Boolean) {}

    open fun onDestroy() {
        scope.cancel()
    }
}
