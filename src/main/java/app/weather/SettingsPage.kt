package app.weather

import android.view.View
import dralalio.launcher.core.LauncherContext

/**
 * A page of the launcher's own settings shown in the list ([href]), opened from the screen shown: it loads its rows
 * when entered; its FAB ([editAction]) edits what it lists.
 */
abstract class SettingsPage(
    sk: LauncherContext,
    href: ScreenConfig,
    bannerHeaderRes: Array<Int>,
    emptyDrawableId: Int?,
) : Screen(sk, href, bannerHeaderRes, sk.screens.currentScreen()), Feed.FeedListener {

    open val editAction: TintedDrawable? = null

    override val fabIcon: TintedDrawable? get() = editAction

    /** The screen itself, for the calls that hand it on. */
    val screen: Screen get() = this

    /** Builds the page's rows; true when there are some. */
    abstract fun loadItems(): Boolean

    /** The FAB was tapped. */
    open fun onClick(view: View) {}

    open fun refreshItems() {
        loadItems()
    }

    @JvmName("setItemsOf") fun setItems(items: List<ListItem>) = updateItems(items)

    override fun onFabClick(view: View) = onClick(view)

    override fun onEnter() {
        super.onEnter()
        launcher.navigator.registerListener(this)
        refreshItems()
    }

    override fun onExit() {
        super.onExit()
        launcher.navigator.unregisterListener(this)
    }

    override fun onItemsChanged(added: List<AppUsageRecord>, removed: List<AppUsageRecord>, changed: List<AppUsageRecord>) {
        if (isShown()) refreshItems()
    }

    // The lists of items changed (an app hidden or shown again): the page lists them anew.
    override fun onCategoryChanged(category: Int) {
        if (isShown()) refreshItems()
    }
}
