package dralalio.launcher.stream

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** The stored posts of the news stream. */
@Dao
interface PostStore {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun savePost(post: PostEntity)

    @Query("SELECT * FROM Post ORDER BY timestamp DESC")
    fun loadAll(): List<PostEntity>
}
