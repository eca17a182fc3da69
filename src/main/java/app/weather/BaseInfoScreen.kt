package app.weather

import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.launch

/**
 * A screen whose rows are loaded when it is entered ([updateHsiListAndScrollbarAsync]), possibly in several batches
 * ([hsiItems], shown by [refreshHsiListView]), and on which the user picks something ([confirmSelection]).
 */
abstract class BaseInfoScreen(
    launcher: LauncherContext,
    config: ScreenConfig,
    categories: Array<Int> = emptyArray(),
    parentScreen: Screen? = null,
) : Screen(launcher, config, categories, parentScreen) {

    /** The rows loaded so far. */
    protected val hsiItems = ArrayList<ListItem>()

    /** Loads the rows and the scrollbar sections of the screen. */
    abstract suspend fun updateHsiListAndScrollbarAsync()

    override fun onEnter() {
        super.onEnter()
        // Loading runs in the screen's scope, so entering returns at once and rows appear as each
        // batch calls refreshHsiListView.
        scope.launch { updateHsiListAndScrollbarAsync() }
    }

    protected fun refreshHsiListView() {
        // The view gets a copy, so batches added to hsiItems later do not alter the list it
        // already holds.
        updateItems(ArrayList(hsiItems))
    }

    /** The user picked something: back to where the screen was opened from. */
    open fun confirmSelection(): Boolean = goBack()
}
