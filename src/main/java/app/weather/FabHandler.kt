package app.weather

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.SectionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The list of all apps under their letters (ScreenConfig.ALL), opened from the home screen when a letter of the
 * scrollbar is picked. Its sections are the scrollbar's on the home screen too.
 */
class FabHandler(launcher: LauncherContext, home: HomeScreen) :
    Screen(launcher, ScreenConfig.ALL, arrayOf(1), home), Feed.FeedListener {

    init {
        // Hears the lists' changes, such as the hidden list.
        launcher.navigator.registerListener(this)
        // Built once at creation and built again on each enter.
        rebuild()
    }

    override fun onEnter() {
        super.onEnter()
        rebuild()
    }

    override fun onItemsChanged(added: List<AppUsageRecord>, removed: List<AppUsageRecord>, changed: List<AppUsageRecord>) {
        rebuild()
    }

    /** A Tasker profile is gone, or the automation apps came or went: the apps it enabled or disabled are listed anew. */
    fun onTaskDeleted(task: Task) = rebuild()

    fun onPluginMissing() = rebuild()

    fun onPluginInstalled() = rebuild()

    // An app is hidden or shown again: the list follows.
    override fun onCategoryChanged(category: Int) {
        // Only the hidden list changes what is shown here. Other categories are ignored.
        if (category == Categories.HIDDEN) rebuild()
    }

    private fun rebuild() {
        // The items are read on the calling thread. The filter, the sort and the sections are
        // built on the Default dispatcher.
        val apps: List<AppUsageRecord> = launcher.homeGrid.getVisibleApps()
        val hidden = launcher.categories.getHidden().getItems().toSet()
        scope.launch {
            val manager = withContext(Dispatchers.Default) {
                // An app is left out when it is flagged hidden or when it is in the hidden
                // category.
                val visible = apps.filter { it.isLaunchable && !it.isHidden() && it !in hidden }.sortedBy { it.sortKey }
                SectionManager(launcher, visible.size).apply {
                    visible.forEach { addItem(AppItem(launcher, 0, it)) }
                }
            }
            // The screen and the home scrollbar get the same sections.
            val sections = manager.sectionsIfReady
            updateItems(manager.items)
            setSections(sections)
            launcher.scrollbar.setSections(sections)
        }
    }
}
