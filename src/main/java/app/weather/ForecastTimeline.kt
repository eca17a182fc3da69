package app.weather

import dralalio.launcher.backend.model.common.DailyWeatherDataPoint
import dralalio.launcher.backend.model.common.HourlyWeatherDataPoint
import dralalio.launcher.backend.model.common.MinutelyWeatherDataPoint
import dralalio.launcher.backend.model.common.WeatherForecast
import dralalio.launcher.util.Interpolation
import java.util.Calendar
import java.util.Collections
import kotlin.math.roundToInt

class ForecastTimeline(
    private val forecast: WeatherForecast,
    val timestamp: Long,
    var useMetricUnits: Boolean,
) {
    private val hourlyPoints: List<HourlyWeatherDataPoint>

    init {
        val result = ArrayList<HourlyWeatherDataPoint>(forecast.hourly.size + 1)
        val first = forecast.hourly.firstOrNull()
        result.add(forecast.current.toHourlyPoint(first?.precipitation ?: 0f))
        result.addAll(forecast.hourly)
        result.sortBy { it.time }
        hourlyPoints = result
    }

    companion object {
        private fun blend(
            h1: HourlyWeatherDataPoint?,
            h2: HourlyWeatherDataPoint?,
            now: Long,
        ): HourlyWeatherDataPoint? {
            if (h1 == null) return h2
            if (h2 == null) return h1
            val t1 = h1.time
            val t2 = h2.time
            if (t1 == t2) return h2
            require(t1 < t2) { "$t1 > $t2" }
            require(t1 <= now && t2 >= now) { "now ($now) not in between $t1 and $t2" }
            val f = Interpolation.inverseLerpLong(t1, t2, now)
            val temperature = h1.temperatureMetric + f * (h2.temperatureMetric - h1.temperatureMetric)
            val wind = h1.windSpeed + f * (h2.windSpeed - h1.windSpeed)
            val condition = if (f < 0.5f) h1.condition else h2.condition
            val conditions = condition?.let { listOf(it) } ?: emptyList()
            val precipitation = h1.precipitation + f * (h2.precipitation - h1.precipitation)
            return HourlyWeatherDataPoint(now / 1000, temperature, wind, precipitation, conditions)
        }
    }

    // Splits the minutely data into rain and dry segments; a change of state must hold
    // for at least three minutes before a new segment starts.
    private fun buildSegments(
        minutely: Collection<MinutelyWeatherDataPoint>,
        from: Long,
        to: Long,
        singleSegment: Boolean,
    ): List<PrecipSegment> {
        if (minutely.isEmpty()) return emptyList()
        val segments = ArrayList<PrecipSegment>(3)

        var segmentStart = from
        var changeStart = from
        var peak = 0f

        var segmentRain: Boolean? = null

        for (point in minutely) {
            if (point.time <= from) continue
            if (point.time > to) break
            val pointRain = point.precipitation > 0.2f
            peak = peak.coerceAtLeast(point.precipitation)

            if (segmentRain == null) segmentRain = pointRain

            if (segmentRain != pointRain) {
                if (changeStart > segmentStart) {
                    if (point.time >= changeStart + 3 * 60 * 1000) {
                        segments += PrecipSegment(
                            start = segmentStart,
                            end = changeStart,
                            precipitation = if (segmentRain) peak else 0f,
                        )
                        if (singleSegment) return segments
                        segmentRain = pointRain
                        segmentStart = changeStart
                        peak = if (segmentRain) peak else 0f
                    }
                } else {
                    changeStart = point.time
                }
            } else {
                if (changeStart > segmentStart) changeStart = segmentStart
            }
        }

        segments += PrecipSegment(
            start = segmentStart,
            end = to,
            precipitation = if (segmentRain == true) peak else 0f,
        )

        return segments
    }

    private fun hourlyAt(time: Long): HourlyWeatherDataPoint? {
        val (h1, h2) = findBracketingPoints(time)
        return blend(h1, h2, time)
    }

    private fun buildEntries(from: Long, singleSegment: Boolean): List<ForecastEntry> {
        val until = from + 30 * 60 * 1000
        if (hourlyPoints.isEmpty()) return emptyList()

        val minutely = forecast.minutely
        val sortedMinutely = minutely.sortedBy { it.time }
        val segments = buildSegments(sortedMinutely, from, until, singleSegment)

        if (segments.isEmpty()) {
            val hourly = hourlyAt(from) ?: return emptyList()
            val weatherCondition = hourly.condition ?: return emptyList()
            val icon = WeatherFormatter.getIconResource(weatherCondition)
            val temp = if (useMetricUnits) hourly.temperatureMetric else hourly.temperatureImperial
            return Collections.singletonList(
                ForecastEntry(icon, temp, 0f, false, from, until),
            )
        }

        val entries = ArrayList<ForecastEntry>(if (singleSegment) 1 else segments.size)
        for (segment in segments) {
            val entry = toEntry(segment) ?: continue
            entries += entry
            if (singleSegment) break
        }

        return entries
    }

    private fun refineEntryTime(now: Long, entry: ForecastEntry): Long {
        require(entry.startTime == now && entry.endTime > now)

        val (before, after) = findBracketingPoints(now)

        after ?: return Long.MAX_VALUE

        var time = entry.endTime.coerceAtLeast(after.time)

        val entryIcon = entry.iconRes
        if (after.condition?.let { entryIcon != WeatherFormatter.getIconResource(it) } != false) {
            before?.let { before ->
                val transition = (before.time + after.time) / 2
                if (transition > now) time = transition.coerceAtLeast(time)
            }
        }

        val entryTemperature = entry.temperature
        val afterTemperature = if (useMetricUnits) after.temperatureMetric else after.temperatureImperial
        if (entryTemperature.roundToInt() != afterTemperature.roundToInt()) {
            val nextDegree = entryTemperature.roundToInt() + if (entryTemperature > afterTemperature) -0.501f else 0.5f
            val f = Interpolation.inverseLerp(entryTemperature, afterTemperature, nextDegree)
            val crossing = entry.startTime + (f * (after.time - entry.startTime))
            time = crossing.toLong().coerceAtLeast(time)
        }

        return time
    }

    private fun toEntry(segment: PrecipSegment): ForecastEntry? {
        val h1 = hourlyAt(segment.start) ?: return null

        val hourlyWeatherCondition = h1.condition ?: return null

        val weatherType = WeatherFormatter.getWeatherType(hourlyWeatherCondition)
        val (firstIcon, precipitation) = if ((weatherType != WeatherIconType.NONE) == segment.isRain) {
            WeatherFormatter.getIconResource(hourlyWeatherCondition) to h1.precipitation
        } else {
            var type = WeatherIconType.NONE
            if (segment.isRain) {
                val range = LongRange(segment.start - 60 * 60 * 1000L, segment.end + 4 * 60 * 60 * 1000L)
                for (h in hourlyPoints) {
                    if (h.time !in range) continue
                    val hCond = h.condition ?: continue
                    type = WeatherFormatter.getWeatherType(hCond)
                    if (type != WeatherIconType.NONE) break
                }

                if (type == WeatherIconType.NONE) {
                    val dRange = 0L..24 * 60 * 60 * 1000L
                    forecast.daily.firstOrNull { dRange.contains(segment.start - it.time) }?.condition?.let {
                        type = WeatherFormatter.getWeatherType(it)
                    }
                }
                if (type == PrecipitationType.NONE) type = WeatherManager.toPrecipitationType(h1.temperatureMetric)
                require(type != WeatherIconType.NONE)
            }

            val icon = WeatherManager.getIconResource(type, 0f)
            icon to 0.5f
        }

        val temperature = if (useMetricUnits) h1.temperatureMetric else h1.temperatureImperial

        return ForecastEntry(firstIcon, temperature, precipitation, segment.isRain, segment.start, segment.end)
    }

    private fun findBracketingPoints(
        time: Long,
    ): Pair<HourlyWeatherDataPoint?, HourlyWeatherDataPoint?> {
        if (time > forecast.current.time + 43_200_000 || hourlyPoints.isEmpty() || time > hourlyPoints.last().time + 3_600_000) {
            return null to null
        }
        var previous: HourlyWeatherDataPoint? = null
        for (point in hourlyPoints) {
            if (point.time > time) {
                return previous to point
            }
            previous = point
        }
        return null to hourlyPoints.last()
    }

    fun getDailyForecast(now: Long): List<DailyWeatherDataPoint> {
        val start = Calendar.getInstance().apply {
            timeInMillis = now
            startOfDay()
        }.timeInMillis
        val until = Calendar.getInstance().apply {
            timeInMillis = start
            add(Calendar.HOUR_OF_DAY, 24)
        }.timeInMillis

        return forecast.daily.filter { it.time >= start }.take(8).let {
            val first = it.firstOrNull()
            if (first == null || first.time >= until) emptyList() else it
        }
    }

    fun hourlyBetween(
        headerStart: Long,
        headerEnd: Long,
    ): List<HourlyWeatherDataPoint> {
        return ArrayList<HourlyWeatherDataPoint>().apply {
            for (hour in forecast.hourly) {
                if (hour.time in (headerStart + 1) until headerEnd) {
                    add(hour)
                }
            }
        }
    }

    fun isRainIntermittent(): Boolean {
        val list = forecast.minutely
        if (list.isEmpty()) return false
        val raining = list.count { it.precipitation >= 0.2f }
        val fraction = raining.toDouble() / list.size
        return fraction >= 0.1 && fraction <= 0.9
    }

    fun getCurrentPeriod(now: Long): CurrentPeriod? {
        val entries = buildEntries(now, true)
        if (entries.isEmpty()) return null

        val first = entries.first()
        val end = refineEntryTime(now, first)
        return CurrentPeriod(
            end,
            WeatherFormatter.formatTemperature(first.temperature),
            first.iconRes,
        )
    }

    fun buildTimeline(now: Long): Timeline {
        val tomorrowEnd = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, 2)
            startOfDay()
        }.timeInMillis

        return Timeline(
            when_ = now,
            nextDay = tomorrowEnd,
            hours = buildEntries(now, false),
            futureForecast = hourlyBetween(now, tomorrowEnd),
            dailyForecast = getDailyForecast(now),
        )
    }
}
