package dralalio.launcher.stream

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** The stored posts of the news stream. */
@Dao
interface PostStore {
    /**
     * A post whose id is already stored replaces the old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun savePost(post: PostEntity)

    /**
     * Newest first.
     */
    @Query("SELECT * FROM Post ORDER BY timestamp DESC")
    fun loadAll(): List<PostEntity>

    /**
     * Options with an existing id replace the stored ones.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveVoteOptions(options: List<VoteOptionEntity>)

    /**
     * A poll's options come in id order.
     */
    @Query("SELECT * FROM VoteOption WHERE post = :post ORDER BY id")
    fun loadVoteOptions(post: Int): List<VoteOptionEntity>
}
