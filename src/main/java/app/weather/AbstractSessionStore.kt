package app.weather

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** The Feed table (the launcher's lists of items, one set per profile) and the Tasker profiles that own its sets. */
@Dao
public abstract class AbstractSessionStore {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun add(entry: SessionEntry)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun addRecords(records: List<SessionEntry>)
    // Empties the list [start] of the profile [end] before it is written anew.
    @Query("DELETE FROM Feed WHERE id = :start AND type = :end")
    abstract fun checkRange(start: Int, end: Int)
    @Query("SELECT * FROM ContextualProfile")
    abstract fun queryAll(): List<Task>
    @Query("SELECT * FROM ContextualProfile WHERE flags != 0")
    abstract fun queryActive(): List<Task>
    // Saves a new profile and gives its id.
    @Insert
    abstract fun getSessionId(task: Task): Long
    @Query("SELECT * FROM ContextualProfile WHERE uuid = :packageName")
    abstract fun findSession(packageName: String): Task?
    @Query("DELETE FROM ContextualProfile WHERE uuid = :packageName")
    abstract fun deleteByPackage(packageName: String)
    @Query("SELECT * FROM Feed WHERE type = :index ORDER BY id, item_index")
    abstract fun getEventArray(index: Int): Array<SessionEntry>
    @Query("DELETE FROM Feed")
    abstract fun clear()
    @Query("SELECT item_id AS id, item_type AS type FROM Feed WHERE id = :start AND type = :end ORDER BY item_index")
    abstract fun queryRange(start: Int, end: Int): List<IconRecord>

    // Drops the items [ids] of type [index] from every list.
    @Query("DELETE FROM Feed WHERE item_id IN (:ids) AND item_type = :index")
    abstract fun removeFrom(ids: List<Int>, index: Int)

    public fun insertAll(start: Int, end: Int, records: List<AppUsageRecord>) {
        checkRange(start, end)
        if (records.isNotEmpty()) {
            addRecords(records.mapIndexed { index, record ->
                record.prepare()
                SessionEntry(
                    start,
                    end,
                    record.iconRecord,
                    index,
                )

            })
        }
    }

    public fun insert(start: Int, end: Int, record: AppUsageRecord?) {
        checkRange(start, end)
        record?.let {
            it.prepare()
            add(
                SessionEntry(
                    start,
                    end,
                    it.iconRecord,
                    0,
                ),
            )
        }
    }

}
