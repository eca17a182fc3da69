package app.weather

import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.SelectionSheet
import dralalio.launcher.widget.PrimaryWidgetPreviewScreen
import dralalio.launcher.widget.WidgetItem
import dralalio.launcher.widget.WidgetOptions
import home_screen.ResizeArgs

/**
 * The options of the placed widget [widget], that stands for [componentInfo] (the home widget stands for itself):
 * put another widget in its place, move or resize it, fill the screen's width, show it in place of the clock, remove it.
 */
class WidgetConfigDialog(componentInfo: AppUsageRecord, widget: WidgetItem) : SelectionSheet<Int>(widget.launcher, {
    val launcher = widget.launcher as LauncherContext
    val dialogs = launcher.dialogManager
    /**
     * Hides the dialog on top, this sheet, before an option opens its next screen or dialog.
     */
    fun close() = dialogs.getCurrentDialog()?.let { dialogs.hide(it, false) }
    setTitle(widget.label)
    /**
     * The ids 0 to 4 are the selection values. Each option closes the sheet first, then hands
     * over.
     */
    addNoIndicatorSelection(0, R.string.pref_custom_widget_replace, onChange = { _, _ ->
        close()
        PrimaryWidgetPreviewScreen.showPreview(launcher, componentInfo)
    })
    /**
     * Resizing goes through its own dialog, ResizeArgs.
     */
    addNoIndicatorSelection(1, R.string.pref_move_home_widget, onChange = { _, _ ->
        close()
        dialogs.show(ResizeArgs())
    })
    addNoIndicatorSelection(2, R.string.app_options_widget_fill_screen, onChange = { _, _ ->
        close()
        WidgetOptions.showFillScreenDialog(launcher, widget)
    })
    addNoIndicatorSelection(3, R.string.widget_replace_clock, onChange = { _, _ ->
        close()
        WidgetOptions.showClockSwapDialog(launcher)
    })
    /**
     * The sheet is closed before the widget is removed, so it no longer shows the widget it names.
     */
    addNoIndicatorSelection(4, R.string.widget_remove, onChange = { _, _ ->
        close()
        widget.onRemove(launcher)
    })
})
