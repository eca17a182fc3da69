package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import app.weather.SearchKeyNormalizer
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.util.EntityException
import kotlin.math.roundToInt

/** Stores a widget that was just bound as a new row of the Widget table; its [Widget.height] is in dp. */
class WidgetEntityFactory(core: LauncherCore) {
    private val context = core.isDeclared()
    private val infoFormatter = core.userHelper
    private val sizeCalculator = core.insetsHelper
    private val repository = core.database.widgetDao()
    private val entityFactory = SearchKeyNormalizer(core)

    fun createWidgetEntity(info: AppWidgetProviderInfo, appWidgetId: Int, page: Int, position: Int): Widget {
        val provider = info.provider ?: throw EntityException("provider null")
        val label = context.packageManager.getUserBadgedLabel(info.loadLabel(context.packageManager), info.profile).toString()
        val packageName = provider.packageName
        val className = provider.className
        val profileId = infoFormatter.getUserSerial(info.profile)
        val heightCells = (info.minHeight / sizeCalculator.density).roundToInt()

        val searchKey = entityFactory.toSearchKey(label)
        val currentTimeMillis = System.currentTimeMillis()
        val widget = Widget(0, packageName, className, profileId, currentTimeMillis, appWidgetId, label, searchKey, 100, heightCells, page, position)
        repository.insert(widget)
        val id = repository.findId(widget.widgetId) ?: throw EntityException("No id allocated")
        widget.id = id
        return widget
    }
}
