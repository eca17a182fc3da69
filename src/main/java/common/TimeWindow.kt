package common

/** The span of time from [startTimeMillis] until [endTimeMillis], e.g. while an offer runs. */
class TimeWindow(val startTimeMillis: Long, val endTimeMillis: Long) {
    /**
     * The end is exclusive: a window from 0 until 100 holds 99 but not 100.
     */
    fun contains(timeMillis: Long): Boolean = timeMillis in startTimeMillis until endTimeMillis
}
