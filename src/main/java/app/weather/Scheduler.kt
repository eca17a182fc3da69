package app.weather

/** Walks the bits of a flag mask, lowest first. */
object Scheduler {
    /** Calls [action] with each set bit of [mask] as a flag of its own. */
    fun schedule(mask: Long, action: (Long) -> Unit) {
        var rest = mask
        while (rest != 0L) {
            val flag = rest.takeLowestOneBit()
            action(flag)
            // Clears the visited bit; e.g. mask 0b1010 gives flag 2, then 8.
            rest = rest and flag.inv()
        }
    }
}
