package common

import app.weather.IconRecord

/** Items in ranked order: each [Entry] is an item and its rank. */
class Ranking {
    /**
     * The rank travels beside the item; a Ranked carries none of its own.
     */
    class Entry(val item: Ranked, val rank: Int)

    /** Something that can be ranked: it names the stored item it stands for. */
    interface Ranked {
        val reference: IconRecord
    }
}
