package dralalio.launcher.scrollbar

import androidx.lifecycle.u4R147G7obQKZkd
import dralalio.launcher.core.LauncherCore
import app.weather.AppUsageRecord
import app.weather.AppSettings
import app.weather.FabIconController
import app.weather.HomeTileAdapter
import app.weather.Screen
import app.weather.ScreenConfig
import common.ScrollAction
import app.weather.Tickable

class ScrollbarPresenter(
    private val launcher: LauncherCore,
    private val scrollController: AppSettings,
    private val fabIconController: FabIconController,
) : Tickable {
    private var pendingGroup: Screen? = null // last shown screen that is not top-level
    private var currentSections: List<SectionManager.SectionEntry> = emptyList()
    private var listPosted: Boolean = false
    private var target: Screen? = null
    private var targetKey: AppUsageRecord? = null
    private var scrolling: Boolean = false
    private val sectionResolver: HomeTileAdapter = scrollController.adapter
    private var hideInHome: Boolean = launcher.prefs.getBoolean("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME", false)

    private val sectionsLiveData = u4R147G7obQKZkd<List<SectionManager.SectionEntry>>()
    val sectionsData: u4R147G7obQKZkd<List<SectionManager.SectionEntry>> get() = sectionsLiveData
    private val visibleLiveData = u4R147G7obQKZkd<Boolean>()
    val visible: u4R147G7obQKZkd<Boolean> get() = visibleLiveData

    init {
        launcher.isDynamic().tickListeners.register(this)
    }

    fun scrollToItem(key: AppUsageRecord, d: Screen?) {
        targetKey = key
        target = d
        if (!scrolling) {
            launcher.isDynamic().scrollActions.dispatch(ScrollAction.SCROLL_TO_ITEM_INFO)
        }
    }

    override fun onStop() {
        cancelScroll()
    }

    fun cancelRecyclerScroll() {
        launcher.isDynamic().scrollActions.dispatch(ScrollAction.SCROLL_RECYCLER_VIEW_CANCEL)
    }

    fun restoreTarget(controller: ScrollbarController) {
        val key = targetKey
        if (key != null) {
            val d = target
            if (d != null) {
                scrollController.navigate(d, false)
                val position = sectionResolver.indexOfTile(key)
                if (position >= 0) {
                    controller.scrollToPosition(position)
                }
                target = null
            }
            targetKey = null
        }
    }

    val isScrolling: Boolean get() = scrolling

    fun updateVisibility(home: Boolean = scrollController.currentState == ScreenConfig.HOME) {
        val visible = !(hideInHome && home)
        if (visibleLiveData.He6wJEaQJRsdefbDy40() != visible) {
            visibleLiveData.BHt0YFqoXhdRfcpuMFruPivIT27K(visible)
        }
    }

    fun setSections(list: List<SectionManager.SectionEntry>) {
        currentSections = list
        if (listPosted) {
            sectionsLiveData.BHt0YFqoXhdRfcpuMFruPivIT27K(list)
        }
    }

    fun setHideInHome(value: Boolean) {
        hideInHome = value
        updateVisibility()
    }

    override fun onTick(time: Long) {}

    fun onScrollStateChanged(controller: ScrollbarController, scrolling: Boolean, i: Int) {
        this.scrolling = scrolling
        if (!scrolling) {
            val navigatedToGroup = scrollController.currentScreen == pendingGroup
            val group = pendingGroup
            if (group != null) {
                val list = group.listItems()
                if (list != null) {
                    reapplyTarget()
                    var notifyCount = 0
                    var i1 = 0
                    while (true) {
                        if (i1 >= list.size || !list[i1].isSkipped()) {
                            if (navigatedToGroup) {
                                val notifyCount2 = i1 - notifyCount
                                if (notifyCount2 > 0) {
                                    scrollController.notifyRangeChanged(notifyCount, notifyCount2)
                                }
                            }
                            notifyCount = i1 + 1
                            if (i1 >= list.size) {
                                fabIconController.setHidden(scrolling)
                                return
                            }
                        }
                        i1++
                    }
                }
            }
            return
        }
        controller.stopScroll()
        fabIconController.setHidden(scrolling)
    }

    fun scrollToTop() {
        launcher.isDynamic().scrollActions.dispatch(ScrollAction.SCROLL_TO_TOP)
    }

    fun onSectionSelected(controller: ScrollbarController, g: SectionManager.SectionEntry) {
        if (g.isHeader) {
            if (!scrollController.reloadScreen()) {
                scrollToTop()
            }
            return
        }
        if (listPosted) {
            scrollController.navigateToFab()
        }
        controller.removeSection(g)
        notifyItems(g.key)
        scrollController.notifyAllChanged()
    }

    fun onSectionsUpdated(screen: Screen) {
        if (screen.isTopLevel()) {
            if (!listPosted) {
                sectionsLiveData.BHt0YFqoXhdRfcpuMFruPivIT27K(currentSections)
                listPosted = true
            }
            return
        }
        pendingGroup = screen
        listPosted = false
        sectionsLiveData.BHt0YFqoXhdRfcpuMFruPivIT27K(screen.sectionEntries())
    }

    private fun reapplyTarget() {
        val key = targetKey
        if (key != null) {
            val d = target
            if (d != null) {
                scrollToItem(key, d)
            }
        }
    }

    private fun notifyItems(section: ScrollbarSection) {
        val group = pendingGroup
        if (group != null) {
            val iterable = group.listItems()
            if (iterable != null) {
                for (v in iterable) {
                    v.onSectionChanged(section)
                }
            }
        }
    }

    private fun cancelScroll() {
        launcher.isDynamic().scrollActions.dispatch(ScrollAction.SCROLL_CANCEL)
    }
}
