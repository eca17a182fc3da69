package model

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import app.weather.IconRecord

/**
 * One place in a list of the home screen (a row of the Feed table): list [id] of profile [type]
 * (0 is the default profile, else a Tasker profile's feed_type) holds [item] at [index].
 */
@Entity(tableName = "Feed", primaryKeys = ["id", "type", "item_index"])
class Panel(
    val id: Int,
    val type: Int,
    @Embedded(prefix = "item_") val item: IconRecord,
    @ColumnInfo(name = "item_index") val index: Int,
)
