package dralalio.launcher.scrollbar

import androidx.lifecycle.MutableLiveData
import dralalio.launcher.core.LauncherContext
import app.weather.AppUsageRecord
import app.weather.AppSettings
import app.weather.FabIconController
import app.weather.HomeTileAdapter
import app.weather.Screen
import app.weather.ScreenConfig
import app.weather.ActionEvent
import app.weather.Tickable

class ScrollbarPresenter(
    private val launcher: LauncherContext,
    private val scrollController: AppSettings,
    private val fabIconController: FabIconController,
) : Tickable {
    private var pendingGroup: Screen? = null // last shown screen that is not top-level
    private var currentSections: List<SectionManager.SectionEntry> = emptyList()
    private var listPosted: Boolean = false
    private var target: Screen? = null
    private var targetKey: AppUsageRecord? = null
    private var scrolling: Boolean = false
    private val sectionResolver: HomeTileAdapter = scrollController.getAdapter()
    private var hideInHome: Boolean = launcher.prefs.getBoolean("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME", false)

    private val sectionsLiveData = MutableLiveData<List<SectionManager.SectionEntry>>()
    val sectionsData: MutableLiveData<List<SectionManager.SectionEntry>> get() = sectionsLiveData
    private val visibleLiveData = MutableLiveData<Boolean>()
    val visible: MutableLiveData<Boolean> get() = visibleLiveData

    init {
        launcher.tickListeners.addListener(this)
    }

    fun scrollToItem(key: AppUsageRecord, d: Screen?) {
        targetKey = key
        target = d
        if (!scrolling) {
            launcher.homeEvents.dispatch(ActionEvent.SCROLL_TO_ITEM_INFO)
        }
    }

    override fun onStop() {
        cancelScroll()
    }

    fun cancelRecyclerScroll() {
        launcher.homeEvents.dispatch(ActionEvent.SCROLL_RECYCLER_VIEW_CANCEL)
    }

    fun restoreTarget(controller: ScrollbarController) {
        val key = targetKey
        if (key != null) {
            val d = target
            if (d != null) {
                scrollController.navigateTo(d, false)
                val position = sectionResolver.indexOfTile(key)
                if (position >= 0) {
                    controller.scrollToIndex(position)
                }
                target = null
            }
            targetKey = null
        }
    }

    val isScrolling: Boolean get() = scrolling

    /** The scrollbar holds the list while it is dragged: other ways of moving it wait. */
    fun isDisabled(): Boolean = scrolling

    fun updateVisibility(home: Boolean = scrollController.currentState == ScreenConfig.HOME) {
        val visible = !(hideInHome && home)
        if (visibleLiveData.getValue() != visible) {
            visibleLiveData.setValue(visible)
        }
    }

    fun setSections(list: List<SectionManager.SectionEntry>) {
        currentSections = list
        if (listPosted) {
            sectionsLiveData.setValue(list)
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
            val navigatedToGroup = scrollController.currentScreen() == pendingGroup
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
            // no list screen was shown yet: the FAB comes back all the same
            fabIconController.setHidden(scrolling)
            return
        }
        controller.cancelScroll()
        fabIconController.setHidden(scrolling)
    }

    fun scrollToTop() {
        launcher.homeEvents.dispatch(ActionEvent.SCROLL_TO_TOP)
    }

    fun onSectionSelected(controller: ScrollbarController, g: SectionManager.SectionEntry) {
        if (g.isHeader) {
            if (!scrollController.reloadScreen()) {
                scrollToTop()
            }
            return
        }
        if (listPosted) {
            scrollController.showAllApps()
        }
        controller.scrollToSection(g)
        notifyItems(g.key)
        scrollController.notifyAllChanged()
    }

    fun onSectionsUpdated(screen: Screen) {
        if (screen.isTopLevel()) {
            if (!listPosted) {
                sectionsLiveData.setValue(currentSections)
                listPosted = true
            }
            return
        }
        pendingGroup = screen
        listPosted = false
        sectionsLiveData.setValue(screen.sectionEntries())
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
        launcher.homeEvents.dispatch(ActionEvent.SCROLL_CANCEL)
    }
}
