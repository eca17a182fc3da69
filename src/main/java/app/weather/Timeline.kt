package app.weather

import dralalio.launcher.backend.model.common.DailyWeatherDataPoint
import dralalio.launcher.backend.model.common.HourlyWeatherDataPoint
import java.util.Calendar

/** The weather from [now] to [end] for the agenda: the coming rain and dry spells, the hours and the days. */
class Timeline(
    val now: Long,
    val end: Long,
    val events: List<LocationPoint>,
    val hourly: List<HourlyWeatherDataPoint>,
    val daily: List<DailyWeatherDataPoint>,
)

/** Moves the calendar back to midnight of its day. */
fun Calendar.startOfDay() {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}
