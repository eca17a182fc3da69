package app.weather

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface AppDao {
    @Query("SELECT * FROM App")
    fun loadAll(): Array<AppSnapshot>

    /** The highest app id given so far, null while there is no app. */
    @Query("SELECT MAX(id) FROM App")
    fun loadMaxId(): Int?

    @Query("SELECT * FROM App WHERE package_name = :packageName AND user = :user")
    fun findByPackage(packageName: String, user: Long): List<AppSnapshot>

    /**
     * The unique index on package, class and user allows at most one row, so one id or null.
     */
    @Query("SELECT id FROM App WHERE package_name = :packageName AND class_name = :className AND user = :user")
    fun findId(packageName: String, className: String, user: Long): Int?

    @Query("SELECT * FROM App WHERE package_name = :packageName AND class_name = :className AND user = :user")
    fun find(packageName: String, className: String, user: Long): AppSnapshot?

    @Query("SELECT EXISTS(SELECT 1 FROM App WHERE package_name IN (:packageNames))")
    fun hasAnyPackage(packageNames: List<String>): Boolean

    /**
     * Null when no row has this id.
     */
    @Query("SELECT icon FROM App WHERE id = :id")
    fun loadIcon(id: Int): ByteArray?

    @Insert
    fun insert(app: AppSnapshot)

    /**
     * Finds the row by its primary key, id.
     */
    @Update
    fun update(app: AppSnapshot)

    /** Sets the flags [set] and clears the flags [clear] of the apps of a package and user, as updated at [time]. */
    @Query("UPDATE App SET flags = (flags & ~:clear) | :set, last_updated_date = :time WHERE package_name = :packageName AND user = :user")
    fun setFlags(packageName: String, user: Long, set: Int, clear: Int, time: Long)

    /**
     * An empty list deletes nothing.
     */
    @Query("DELETE FROM App WHERE id IN (:ids)")
    fun deleteByIds(ids: List<Int>)
}
