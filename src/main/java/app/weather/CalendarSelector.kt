package app.weather

import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.DialogController
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.DialogModel
import dralalio.launcher.dialog.RecyclerSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The agenda: a sheet with the weather strip and the events of the coming week ([CalendarAdapter]). It loads its
 * data first and hands itself to [onReady] to be shown; without the calendar permission it lists no events and
 * offers to grant it.
 */
class CalendarSelector(
    private val launcher: LauncherContext,
    private val manager: CalendarManager,
    source: CalendarSetupSource?,
    private val hasPermission: Boolean,
    onReady: (CalendarSelector) -> Unit
) : DialogModel(), TimeFormatter {

    override var timeline: Timeline? = null
        private set

    override var events: List<CalendarEvent> = emptyList()
        private set

    init {
        // Data is loaded off the main thread first, so onReady always gets a filled model.
        launcher.launch {
            withContext(Dispatchers.IO) { update() }
            onReady(this@CalendarSelector)
        }
    }

    override fun update() {
        val now = System.currentTimeMillis()
        // Weather comes from the cache only; with nothing cached the timeline is null.
        timeline = launcher.weatherProvider.getCachedWeather()?.buildTimeline(now)
        // Without the permission no events are read at all.
        events = if (hasPermission) manager.getEventsForDay(AGENDA_DAYS) else emptyList()
    }

    override fun createController(activity: DialogHost): DialogController<*> = AgendaSheet(activity, this)

    private class AgendaSheet(host: DialogHost, model: CalendarSelector) :
        RecyclerSheetDialog<CalendarSelector>(host, model, R.string.calendar_dialog_title) {

        init {
            // The last argument asks the adapter for the permission prompt when the permission is
            // missing.
            recyclerView.adapter = CalendarAdapter(appCore, context, model, !model.hasPermission)
        }
    }

    private companion object {
        /**
         * The number of days of events the agenda asks for.
         */
        const val AGENDA_DAYS = 7
    }
}
