/*
 * Shows the icons of one icon pack so that one of them can be picked as the custom icon of a
 * single app record. updateHsiListAndScrollbarAsync fills the list once. It uses the categories
 * the icon manager already stores for the pack, or else it collects the pack's icon flow and then
 * stores the resulting categories in the manager. loadIcon decodes and wraps a drawable on the IO
 * dispatcher and fills the cache that getIcon reads. Picking an icon stores it through the icon
 * manager and confirms the screen, and the search button opens a search screen over the loaded
 * categories.
 */
package dralalio.launcher.icon

import android.graphics.drawable.Drawable
import android.util.LruCache
import android.view.View
import app.weather.AppUsageRecord
import app.weather.BaseInfoScreen
import app.weather.ScreenConfig
import app.weather.SpacerItem
import app.weather.TintedDrawable
import app.weather.TitleState
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectCustomIconScreen(
    app: LauncherContext,
    val iconPack: IconPackData,
    private val iconRef: AppUsageRecord
) : BaseInfoScreen(app, ScreenConfig.CUSTOM_ICON), IconProvider {
    private val loadingState = app.homeEvents.loadingState

    private val iconGenerator: IconGenerator = app.iconManager.iconGenerator
    private val editOptionTitle: TitleState =
        TitleState(
            context.getString(
                R.string.concatenation_dot,
                context.getText(R.string.app_options_edit_icon),
                iconRef.label,
            ),
        )
    /**
     * Holds up to 100 wrapped drawables keyed by resource id, so getIcon returns null for any id
     * that was never loaded through loadIcon or was evicted.
     */
    private val drawableCache: LruCache<Int, Drawable> = LruCache(100)

    /**
     * Stays empty until loading yields categories, which keeps the search button inert and lets a
     * repeated load return early.
     */
    var hsiList: List<IconCategory> = listOf()
        private set

    private var customIconSet = false
    private fun requestHsiList() {
        // Search needs the categories, so a click before they exist does nothing.
        if (hsiList.isEmpty()) {
            return
        }
        launcher.screens.navigateTo(CustomIconSearch(launcher, this), false)
    }

    /**
     * Only a non-null result is cached, so a resource the pack lacks is looked up again on the
     * next call.
     */
    override suspend fun loadIcon(resId: Int): Drawable? =
        withContext(Dispatchers.IO) { iconPack.getDrawableByResId(resId)?.let { iconGenerator.wrapIcon(it, null, false) } }
            ?.also {
                drawableCache.put(resId, it)
            }

    override fun onExit() {
        super.onExit()
        loadingState.value = false
    }

    override fun getIcon(resId: Int): Drawable? = drawableCache.get(resId)

    fun onSelectionChanged(
        favoriteItems: List<AppUsageRecord>,
        groupItems: List<AppUsageRecord>,
        appItems: List<AppUsageRecord>,
    ) {
    }

    override fun confirmSelection(): Boolean {
        // After a successful confirm, the launcher list scrolls to the edited app.
        if (super.confirmSelection()) {
            launcher.scrollbar.scrollToItem(iconRef, null)
            return true
        }
        return false
    }


    override fun selectItem(icon: IconResource) {
        launcher.launch {
            // When the pack has no drawable for this id, nothing is stored and customIconSet stays
            // false.
            val drawable = withContext(Dispatchers.IO) { iconPack.getDrawableByResId(icon.resId)}
            drawable?.let {
                val iconEntry = DrawableIconEntry(icon, drawable)
                launcher.iconManager.setCustomIcon(launcher, iconRef, iconEntry)
                customIconSet = true
            }
        }
        confirmSelection()
    }

    override val titleState: TitleState
        get() = editOptionTitle

    fun isCustomIconSet() : Boolean {
        return customIconSet
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectCustomIconScreen) return false
        if (!super.equals(other)) return false

        if (iconPack != other.iconPack) return false
        if (iconRef != other.iconRef) return false

        return true
    }

    override fun onFabClick(view: View) {
        requestHsiList()
    }


    /**
     * Combines the same fields as equals with the usual factor 31, so equal screens hash alike.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + iconPack.hashCode()
        result = 31 * result + iconRef.hashCode()
        return result
    }

    override val fabIcon: TintedDrawable
        get() = TintedDrawable(context, R.drawable.ic_search_24dp)

    override suspend fun updateHsiListAndScrollbarAsync() {
        if (hsiList.isNotEmpty()) {
            return
        }
        // The icons start below the bar.
        hsiItems.add(SpacerItem(launcher, launcher.insetsHelper.toolbarHeight()))

        val cacheList = launcher.iconManager.getPackIcons(iconPack)
        // When this method stored the list, its first category is the prepended All, so its icons
        // fill the grid.
        cacheList?.also {
            hsiList = it
            hsiItems.addAll(it.firstOrNull()?.getIcons()?.map { icon ->
                CustomIconHolder(launcher, this, icon)
            } ?: listOf())
            refreshHsiListView()
        } ?: run {
            // The search button stays hidden while the flow is collected, because the categories
            // are not ready yet.
            launcher.fabIconController.setHidden(true)
            updateItems(mutableListOf())
            val tmpList = mutableListOf<IconResource>()
            iconPack.loadIconList().collect { category ->
                when (category) {
                    is IconPackData.IconList.Items -> {
                        // Each batch is kept in tmpList for the All category and shown right away.
                        tmpList.addAll(category.items)
                        hsiItems.addAll(category.items.map {
                            CustomIconHolder(
                                launcher,
                                this,
                                it
                            )
                        })
                        refreshHsiListView()
                    }

                    is IconPackData.IconList.Categories -> {
                        val list = category.categories.toMutableList()
                        // Prepend a category holding every icon loaded so far
                        list.add(0, IconCategory("All", tmpList))
                        hsiList = list
                    }
                }
            }
            // Only a load that produced categories is stored in the icon manager, so a pack that
            // sent only items is loaded again next time.
            if (hsiList.isNotEmpty()) launcher.iconManager.setPackIcons(
                iconPack,
                hsiList
            )
            launcher.fabIconController.setHidden(false)
        }
    }

    override fun onEnter() {
        super.onEnter()
        // Raised while the screen is shown, and onExit lowers it again.
        loadingState.value = true

    }
}
