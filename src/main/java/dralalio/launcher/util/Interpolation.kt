package dralalio.launcher.util

/** Where a value lies between two others: 0 at the first, 1 at the second. */
object Interpolation {
    /**
     * Not clamped: from 10 to 20, the value 15 gives 0.5 and 25 gives 1.5. Equal ends give NaN or
     * infinity.
     */
    fun inverseLerp(from: Float, to: Float, value: Float): Float = (value - from) / (to - from)

    /**
     * The difference is taken as a Long before division, so equal ends give NaN or infinity, not
     * an exception.
     */
    fun inverseLerpLong(from: Long, to: Long, value: Long): Float = (value - from).toFloat() / (to - from)
}
