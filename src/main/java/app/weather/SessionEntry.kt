package app.weather

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity

/**
 * A row of the Feed table: the item [item] at [index] of the list [feedId] (favourites, most used, hidden...) in the
 * profile [feedType] (0, or a Tasker profile's id).
 */
@Entity(tableName = "Feed", primaryKeys = ["id", "type", "item_index"])
data class SessionEntry(
    @ColumnInfo(name = "id") val feedId: Int,
    @ColumnInfo(name = "type") val feedType: Int,
    @Embedded(prefix = "item_") val item: IconRecord,
    @ColumnInfo(name = "item_index") val index: Int,
)
