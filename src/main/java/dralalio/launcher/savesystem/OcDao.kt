package dralalio.launcher.savesystem

import androidx.room.ColumnInfo
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** The launch history (Oc table): each launch of an item, and the launches counted per item. */
@Dao
interface OcDao {
    /**
     * date is the primary key, so two launches in the same millisecond keep only the later row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(oc: Oc)

    /**
     * Items are grouped by id and type together, most opened first. The since bound is inclusive.
     */
    @Query("SELECT item_id AS id, item_type AS type, COUNT(*) AS count FROM Oc WHERE date >= :since GROUP BY item_id, item_type ORDER BY count DESC")
    fun countsSince(since: Long): List<OcCount>

    /**
     * This counts all launches from since on, inclusive, over every item.
     */
    @Query("SELECT COUNT(*) FROM Oc WHERE date >= :since")
    fun totalSince(since: Long): Int

    /** How many times the item ([id], [type]) was opened. */
    class OcCount(
        @ColumnInfo(name = "id") val id: Int,
        @ColumnInfo(name = "type") val type: Int,
        @ColumnInfo(name = "count") val count: Int,
    )
}
