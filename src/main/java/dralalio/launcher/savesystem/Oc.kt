package dralalio.launcher.savesystem

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.weather.IconRecord

/** One entry of the launch history (a row of the Oc table): [item] was opened at [date]. */
@Entity(tableName = "Oc")
class Oc(
    @PrimaryKey val date: Long,
    @Embedded(prefix = "item_") val item: IconRecord,
    val flags: Int,
)
