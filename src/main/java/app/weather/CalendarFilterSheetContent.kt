package app.weather

import dralalio.launcher.R
import dralalio.launcher.dialog.SelectionSheet

/** The calendars to show, checked when [visible]; the ones left unchecked are saved as the filter. */
internal class CalendarFilterSheetContent(
    val manager: CalendarManager,
    val calendars: List<CalendarManager.EventSource>,
    val visible: List<Long>,
    val all: List<Long>
) : (SelectionSheet<Long>.Builder) -> Unit {

    override fun invoke(builder: SelectionSheet<Long>.Builder) {
        builder.setTitle(R.string.pref_calendar_filter)
        for (calendar in calendars) {
            // A calendar without a name gets an empty title.
            builder.addCheckbox(calendar.id, title = calendar.name ?: "", subtitle = calendar.accountName)
        }
        builder.updateSelections(visible)
        builder.setCompact(false)
        // The filter saves the hidden ids: all ids minus the checked ones; e.g. all [1, 2, 3] with
        // [2] checked saves [1, 3].
        builder.onSelectionComplete { manager.saveCalendarIdFilter(all - this.toSet()) }
    }
}
