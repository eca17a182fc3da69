package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import app.weather.FloatUtils
import app.weather.SearchKeyNormalizer
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.util.EntityException

class WidgetEntityFactory(core: LauncherCore) {
    private val context = core.appContext
    private val infoFormatter = core.iconProvider
    private val sizeCalculator = core.intents
    private val repository = core.database.widgetDao
    private val entityFactory = SearchKeyNormalizer(core)

    fun createWidgetEntity(info: AppWidgetProviderInfo, appWidgetId: Int, page: Int, position: Int): Widget {
        val provider = info.provider ?: throw EntityException("provider null")
        val label = infoFormatter.format(info.loadLabel(context.packageManager), info.profile)
        val packageName = provider.packageName
        val className = provider.className
        val profileId = infoFormatter.profileId(info.profile)
        val heightCells = FloatUtils.roundToCells(sizeCalculator.dpToPx(info.minHeight) / sizeCalculator.cellHeight())

        val searchKey = entityFactory.toSearchKey(label)
        val currentTimeMillis = System.currentTimeMillis()
        val widget = Widget(0, packageName, className, profileId, currentTimeMillis, appWidgetId, label, searchKey, 100, heightCells, page, position)
        repository.insert(widget)
        val id = repository.findId(widget.key) ?: throw EntityException("No id allocated")
        widget.id = id
        return widget
    }
}
