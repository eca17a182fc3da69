/*
 * Holds an IconRecord between a start and an end time, and prints all three in toString.
 */
package app.weather

class TimedItem(
    val startTime: Long,
    val info: IconRecord,
    val endTime: Long
) {
    override fun toString(): String {
        return "AgTPwgm0Z+0(KQb+yQ=${this.startTime}, JAnswzSZ=${this.info}, Kwvryw4=${this.endTime})"
    }
}
