/*
 * Room row for the Post table, built from a backend post, with the flagged state stored as an
 * integer.
 */
package dralalio.launcher.stream

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import dralalio.launcher.backend.model.common.Post

@Entity(tableName = "Post")
data class PostEntity(
        @PrimaryKey val id: Int,
        val title: String,
        val type: String,
        val timestamp: Long,
        @ColumnInfo(name = "img_url") val imgUrl: String?,
        val content: String?,
        var flags: Int
) {
    @Ignore
    constructor(post: Post) : this(
            post.id,
            post.title,
            post.type,
            post.timestamp,
            post.imgUrl,
            post.content,
            when (post.isFlagged) {
                true -> 1
                else -> 0
            }
    )
}
