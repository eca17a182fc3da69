package app.weather

/**
 * The home list's feel of a picked-up tile: a tile that still shows its row's item vibrates when it is picked up, not
 * again when it is dropped; once tiles are attached anew (the list moved or changed) the next pick-up vibrates again.
 */
class TileFeedback {
    private var held: AppUsageRecord? = null

    /** True when the tile's [item] is its row's [record] and is just picked up (not dropped). */
    fun isSame(record: AppUsageRecord, item: AppUsageRecord?): Boolean {
        if (item !== record) return false
        // Toggles per record: the first call picks the record up, the next call drops it and
        // clears held.
        val pickedUp = held !== record
        held = if (pickedUp) record else null
        return pickedUp
    }

    fun reset() {
        held = null
    }
}
