package app.weather

import dralalio.launcher.backend.model.common.DailyWeatherDataPoint
import dralalio.launcher.backend.model.common.HourlyWeatherDataPoint
import java.util.Calendar

/** The weather from [now] to [end] for the agenda: the coming rain and dry spells, the hours and the days. */
class Timeline(
    when_: Long,
    nextDay: Long,
    hours: List<LocationPoint>,
    futureForecast: List<HourlyWeatherDataPoint>,
    dailyForecast: List<DailyWeatherDataPoint>,
) {
    val now = when_
    val end = nextDay
    val events = hours
    val hourly = futureForecast
    val daily = dailyForecast
}

/** Moves the calendar back to midnight of its day. */
fun Calendar.startOfDay() {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}
