/*
 * Builds and saves a Widget row for a widget that was just bound. It reads the provider, badged
 * label, user serial and dp height from the provider info, inserts the row, then reads the
 * database id back into the returned object.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import app.weather.SearchKeyNormalizer
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.util.EntityException
import kotlin.math.roundToInt

/** Stores a widget that was just bound as a new row of the Widget table; its [Widget.height] is in dp. */
class WidgetEntityFactory(core: LauncherCore) {
    private val context = core.isDeclared()
    private val userHelper = core.userHelper
    private val insetsHelper = core.insetsHelper
    private val widgetDao = core.database.widgetDao()
    private val normalizer = SearchKeyNormalizer(core)

    fun createWidgetEntity(info: AppWidgetProviderInfo, appWidgetId: Int, page: Int, position: Int): Widget {
        // A provider info without a component cannot be stored, so it fails with EntityException
        // before anything is written.
        val provider = info.provider ?: throw EntityException("provider null")
        val label = context.packageManager.getUserBadgedLabel(info.loadLabel(context.packageManager), info.profile).toString()
        val packageName = provider.packageName
        val className = provider.className
        val userSerial = userHelper.getUserSerial(info.profile)
        // minHeight is in pixels, and dividing by density gives dp; for example, 330 px at density
        // 2.75 becomes 120 dp.
        val heightDp = (info.minHeight / insetsHelper.density).roundToInt()

        val searchKey = normalizer.toSearchKey(label)
        val currentTimeMillis = System.currentTimeMillis()
        // The id starts at 0 and is replaced after the insert.
        val widget = Widget(0, packageName, className, userSerial, currentTimeMillis, appWidgetId, label, searchKey, 100, heightDp, page, position)
        widgetDao.insert(widget)
        // The id is looked up by appWidgetId, so the insert must happen first, and no match
        // throws.
        val id = widgetDao.findId(widget.widgetId) ?: throw EntityException("No id allocated")
        widget.id = id
        return widget
    }
}
