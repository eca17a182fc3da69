package app.weather

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A Tasker / Locale profile (a row of ContextualProfile); its [id] is the profile's Feed type. */
@Entity(tableName = "ContextualProfile", indices = [Index(value = ["uuid"], unique = true)])
class Task(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "feed_type") var id: Int,
    val uuid: String,
    var flags: Int,
    @ColumnInfo(name = "creation_time") val creationTime: Long,
    @ColumnInfo(name = "last_trigger_time") var lastTriggerTime: Long,
)
