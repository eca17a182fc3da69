package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import app.weather.AppUsageRecord
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.SelectionSheet

/**
 * Lists the widgets of one app ([providers], from the widget list); the one picked is added to the home screen, in
 * place of [initialWidget] if the list was opened for it.
 */
class WidgetPickerDialog(
    launcher: LauncherContext,
    initialWidget: AppUsageRecord?,
    providers: List<AppWidgetProviderInfo>,
) : SelectionSheet<Int>(launcher, {
    val context = launcher.appContext
    setTitle(R.string.widget_picker_title)
    /**
     * Keys are positions in [providers]. A pick first hides the sheet, then asks for the widget,
     * allocating a new place only when the list was not opened for [initialWidget].
     */
    providers.forEachIndexed { index, info ->
        addNoIndicatorSelection(
            index,
            title = info.loadLabel(context.packageManager),
            iconLoader = { info.loadPreviewImage(context, 0) ?: info.loadIcon(context, 0) },
            onChange = { _, _ ->
                launcher.dialogManager.getCurrentDialog()?.let { launcher.dialogManager.hide(it, false) }
                launcher.widgetHost.requestCreateWidget(
                    info, launcher.widgetHost.state, allocateIfNeeded = initialWidget == null
                )
            }
        )
    }
})
