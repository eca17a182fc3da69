package app.weather

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** The Feed table (the launcher's lists of items, one set per profile) and the Tasker profiles that own its sets. */
@Dao
public abstract class AbstractSessionStore {

    /**
     * REPLACE: a row clashing on its key overwrites the stored one instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun add(entry: SessionEntry)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun addRecords(records: List<SessionEntry>)
    // Empties the list [feedId] of the profile [feedType] before it is written anew.
    @Query("DELETE FROM Feed WHERE id = :feedId AND type = :feedType")
    abstract fun clearList(feedId: Int, feedType: Int)
    @Query("SELECT * FROM ContextualProfile")
    abstract fun queryAll(): List<Task>
    @Query("SELECT * FROM ContextualProfile WHERE flags != 0")
    abstract fun queryActive(): List<Task>
    // Saves a new profile and gives its id.
    @Insert
    abstract fun insertTask(task: Task): Long
    @Query("SELECT * FROM ContextualProfile WHERE uuid = :uuid")
    abstract fun findTask(uuid: String): Task?
    @Query("DELETE FROM ContextualProfile WHERE uuid = :uuid")
    abstract fun deleteTask(uuid: String)
    @Query("SELECT * FROM Feed WHERE type = :feedType ORDER BY id, item_index")
    abstract fun loadEntries(feedType: Int): Array<SessionEntry>
    @Query("DELETE FROM Feed")
    abstract fun clear()
    @Query("SELECT item_id AS id, item_type AS type FROM Feed WHERE id = :feedId AND type = :feedType ORDER BY item_index")
    abstract fun queryList(feedId: Int, feedType: Int): List<IconRecord>

    // Drops the items [ids] of type [itemType] from every list.
    @Query("DELETE FROM Feed WHERE item_id IN (:ids) AND item_type = :itemType")
    abstract fun removeFrom(ids: List<Int>, itemType: Int)

    /**
     * Replaces list [feedId] wholly: its rows are cleared first, so an empty [records] leaves the
     * list empty. Each record's position becomes item_index, which queryList and loadEntries sort
     * by.
     */
    public fun insertAll(feedId: Int, feedType: Int, records: List<AppUsageRecord>) {
        clearList(feedId, feedType)
        if (records.isNotEmpty()) {
            addRecords(records.mapIndexed { index, record ->
                record.prepare()
                SessionEntry(
                    feedId,
                    feedType,
                    record.iconRecord,
                    index,
                )

            })
        }
    }

    /**
     * Single-item form of insertAll: a null [record] only clears the list, otherwise the one
     * record is stored at index 0.
     */
    public fun insert(feedId: Int, feedType: Int, record: AppUsageRecord?) {
        clearList(feedId, feedType)
        record?.let {
            it.prepare()
            add(
                SessionEntry(
                    feedId,
                    feedType,
                    it.iconRecord,
                    0,
                ),
            )
        }
    }

}
