package model

import androidx.room.Dao
import androidx.room.Query
import app.weather.SessionEntry

/**
 * Both queries use the Feed table, where lists are ordered by id and items by item_index.
 */
@Dao
interface PanelDao {
    /** Every list of profile [index], list by list, in item order. */
    @Query("SELECT * FROM Feed WHERE type = :index ORDER BY id, item_index")
    fun loadByIndex(index: Int): Array<SessionEntry>

    /** Takes the items [ids] of [type] out of every list. */
    @Query("DELETE FROM Feed WHERE item_id IN (:ids) AND item_type = :type")
    fun removeItems(ids: List<Int>, type: Int)
}
