package b

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import app.weather.HomeTileAdapter
import app.weather.ListItem
import app.weather.Screen
import app.weather.ScreenConfig
import app.weather.TintedDrawable
import android.graphics.Color
import app.weather.withStyledAttributes
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.SectionManager
import kotlinx.coroutines.launch

/**
 * A screen that lists items to pick, opened from the screen shown; its FAB shows [toolbarIcon]. Its rows are built by
 * [updateHsiListAndScrollbarAsync] when it is entered, unless [consumeInitialUpdate] takes the first entry.
 */
abstract class BaseInfoScreen(launcher: LauncherContext, type: ScreenConfig, categories: Array<Int>) :
    Screen(launcher, type, categories, launcher.screens.currentScreen()) {

    protected val adapter: HomeTileAdapter get() = launcher.screens.getAdapter()

    /** The rows shown: the list that the adapter holds, so that rows moved here move there. */
    protected val listItems: MutableList<ListItem>
        get() = items as? MutableList<ListItem> ?: items.toMutableList().also { updateItems(it) }

    open val toolbarIcon: TintedDrawable? = null

    override val fabIcon: TintedDrawable? get() = toolbarIcon

    override val isFabAccent: Boolean get() = true

    /** True when the first entry is taken by the screen itself and the rows are not built. */
    open fun consumeInitialUpdate(): Boolean = false

    /** The list view is shown with the rows. */
    open fun onViewBound(view: View?) {}

    /** Swaps the rows [from] and [to]; false when they cannot be. */
    open fun swapItems(from: Int, to: Int): Boolean = false

    abstract suspend fun updateHsiListAndScrollbarAsync()

    /** The selection changed: the rows that show it, and the title, follow. */
    protected open fun onSelectionUpdated() {}

    fun notifySelectionChanged() {
        onSelectionUpdated()
        launcher.fabIconController.updateState(this)
        if (isShown()) adapter.notifyItemRangeChanged(0, items.size, 1)
    }

    fun updateSections(sections: List<SectionManager.SectionEntry>) = setSections(sections)

    fun getTintedDrawable(context: Context, drawableRes: Int): Drawable =
        TintedDrawable(context, drawableRes).also {
            it.tintColor = withStyledAttributes(context, intArrayOf(android.R.attr.textColorPrimary)) { getColor(0, Color.WHITE) }
        }.drawable

    override fun moveItem(from: Int, to: Int): Boolean = swapItems(from, to)

    /** The FAB (its done icon) leaves the screen; what was picked is kept. */
    override fun onFabClick(view: View) {
        handleClick()
    }

    override fun onEnter() {
        super.onEnter()
        if (!consumeInitialUpdate()) scope.launch { updateHsiListAndScrollbarAsync() }
    }

    override fun onAttach(view: View) = onViewBound(view)
}
