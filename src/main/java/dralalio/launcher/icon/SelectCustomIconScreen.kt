package dralalio.launcher.icon

import android.graphics.drawable.Drawable
import android.util.LruCache
import android.view.View
import app.weather.AppUsageRecord
import app.weather.BaseInfoScreen
import app.weather.ScreenConfig
import app.weather.TitleState
import common.ToolbarIcon
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectCustomIconScreen(
    app: LauncherApplication2,
    val iconSource: IconPackData,
    private val iconRef: AppUsageRecord
) : BaseInfoScreen(app, ScreenConfig.CUSTOM_ICON), IconProvider {
    private val loadingState = app.statusHelper.loadingState

    private val iconRepository: IconGenerator = app.iconHelper.iconGenerator
    private val editOptionTitle: TitleState =
        TitleState(
            context.getString(
                R.string.concatenation_dot,
                context.getText(R.string.app_options_edit_icon),
                iconRef.label,
            ),
        )
    private val drawableCache: LruCache<Int, Drawable> = LruCache(100)

    var hsiList: List<IconCategory> = listOf()
        private set

    private var customIconSet = false
    private fun requestHsiList() {
        if (hsiList.isEmpty()) {
            return
        }
        core.bannerHelper.show(CustomIconSearch(core, this), false)
    }

    override suspend fun loadDrawable(resId: Int): Drawable? =
        withContext(Dispatchers.IO) { iconRepository.renderIcon(iconSource.getDrawableById(resId), core.iconSettings.iconShape, false) }
            ?.also {
                drawableCache.put(resId, it)
            }

    override fun onExit() {
        super.onExit()
        loadingState.value = false
    }

    override fun getCachedDrawable(resId: Int) = drawableCache.get(resId)

    override fun onSelectionChanged(
        favoriteItems: List<AppUsageRecord>,
        groupItems: List<AppUsageRecord>,
        appItems: List<AppUsageRecord>,
    ) {
    }

    override fun confirmSelection(): Boolean {
        if (super.confirmSelection()) {
            core.scrollbar.select(iconRef, selectedItem.label)
            return true
        }
        return false
    }


    override fun setCustomIcon(icon: IconResource) {
        core.launch {
            val drawable = withContext(Dispatchers.IO) { iconSource.getDrawableById(icon.resId)}
            drawable?.let {
                val iconEntry = DrawableIconEntry(icon, drawable)
                core.customIconManager.updateIcon(iconRef, iconEntry)
            }
        }
        confirmSelection()
    }

    override val titleState: TitleState
        get() = editOptionTitle

    override fun isCustomIconSet() : Boolean {
        return customIconSet
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectCustomIconScreen) return false
        if (!super.equals(other)) return false

        if (iconSource != other.iconSource) return false
        if (iconRef != other.iconRef) return false

        return true
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        requestHsiList()
    }


    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + iconSource.hashCode()
        result = 31 * result + iconRef.hashCode()
        return result
    }

    override val toolbarIcon: ToolbarIcon
        get() = ToolbarIcon(context, R.drawable.ic_search_24dp)

    override suspend fun updateHsiListAndScrollbarAsync() {
        if (hsiList.isNotEmpty()) {
            return
        }

        val cacheList = core.iconHelper.loadIconCategories(iconSource)
        cacheList?.also {
            hsiList = it
            updateItems(it.firstOrNull()?.icons?.map { icon ->
                CustomIconHolder(core, this, icon)
            } ?: listOf())
        } ?: run {
            core.gridSettings.setLoading(true)
            updateItems(mutableListOf())
            val tmpList = mutableListOf<IconCategory>()
            iconSource.loadIconList().collect { category ->
                when (category) {
                    is IconPackData.IconList.Items -> {
                        tmpList.addAll(category.items)
                        hsiItems.addAll(category.items.map {
                            CustomIconHolder(
                                core,
                                this,
                                it
                            )
                        })
                        refreshHsiListView()
                    }

                    is IconPackData.IconList.Categories -> {
                        val list = category.categories
                        // Prepend a category holding every icon loaded so far
                        list.add(0, IconCategory("All", tmpList))
                        hsiList = list
                    }
                }
            }
            if (hsiList.isNotEmpty()) core.iconHelper.updateCache(
                iconSource,
                hsiList
            )
            core.gridSettings.setLoading(false)
        }
    }

    override fun onStart() {
        super.onStart()
        loadingState.value = true

    }
}
