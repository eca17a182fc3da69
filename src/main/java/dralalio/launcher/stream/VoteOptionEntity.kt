package dralalio.launcher.stream

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/** One answer of a poll post (a row of the VoteOption table); [data] is the option as the feed service sent it. */
@Entity(
    tableName = "VoteOption",
    foreignKeys = [ForeignKey(
        entity = PostEntity::class,
        parentColumns = ["id"],
        childColumns = ["post"],
        onUpdate = ForeignKey.CASCADE,
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("post")]
)
/**
 * Rows are deleted with their post and follow a change of its id, because both actions cascade.
 */
class VoteOptionEntity(
    @PrimaryKey val id: Int,
    val post: Int,
    val data: String,
)
