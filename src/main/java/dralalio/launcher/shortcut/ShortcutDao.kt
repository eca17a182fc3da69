/*
 * Declares the Room queries, inserts, updates and deletes on the Shortcut table, plus two default
 * methods that build on them. Rows are looked up either by their integer id or by the triple of
 * package name, shortcut id and user serial, and findId returns only the id for that triple.
 * getSystemShortcutsForPackage reuses getShortcutsForPackage and narrows the rows in memory.
 * updateRanks loops over ranking entries and calls updateRank once for each entry.
 */
package dralalio.launcher.shortcut

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import common.Ranking

@Dao
interface ShortcutDao {
    @Query("SELECT * FROM Shortcut")
    fun loadAll(): List<Shortcut>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM Shortcut WHERE id = :id")
    fun getShortcut(id: Int): Shortcut?

    @Query("SELECT * FROM Shortcut WHERE package_name = :packageName AND shortcut_id = :shortcutId AND user = :user")
    fun getShortcut(packageName: String, shortcutId: String, user: Long): Shortcut?

    @Query("SELECT id FROM Shortcut WHERE package_name = :packageName AND shortcut_id = :shortcutId AND user = :user")
    fun findId(packageName: String, shortcutId: String, user: Long): Int?

    @Query("SELECT * FROM Shortcut WHERE user = :user")
    fun getShortcutsForUser(user: Long): List<Shortcut>

    /**
     * Matches on class name as well as package and user, so it returns a subset of what
     * getShortcutsForPackage returns.
     */
    @Query("SELECT * FROM Shortcut WHERE package_name = :packageName AND class_name = :className AND user = :user")
    fun getShortcutsByPackageAndUser(packageName: String, className: String, user: Long): List<Shortcut>

    @Query("SELECT * FROM Shortcut WHERE package_name = :packageName AND user = :user")
    fun getShortcutsForPackage(packageName: String, user: Long): List<Shortcut>

    /** The shortcuts of an activity, and the pinned shortcuts (flag 2) of its package. */
    @Query("SELECT * FROM Shortcut WHERE package_name = :packageName AND user = :user AND (class_name = :className OR (flags & 2) = 2)")
    fun getShortcutsForActivityWithPinned(packageName: String, className: String, user: Long): List<Shortcut>

    /** The stored shortcuts of a package that the system keeps (types 0 and 1), not the launcher's own legacy ones. */
    fun getSystemShortcutsForPackage(packageName: String, user: Long): List<SimpleShortcut>
        = getShortcutsForPackage(packageName, user).filter { it.shortcutType < 2 }
            .map { SimpleShortcut(it.id, it.shortcutId, it.timeStamp, it.packageName, it.userSerial, it.flags) }

    @Query("SELECT id FROM Shortcut WHERE type = :type")
    fun getIdsOfType(type: Int): List<Int>

    /**
     * Uses Room's default conflict strategy, so inserting a row whose key already exists throws
     * instead of overwriting it.
     */
    @Insert
    fun insertShortcut(shortcut: Shortcut)

    /**
     * Each conflicting row is replaced by the new one rather than causing a failure.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveShortcuts(shortcuts: List<Shortcut>)

    @Update
    fun updateShortcut(shortcut: Shortcut)

    @Delete
    fun deleteShortcut(shortcut: Shortcut)

    /**
     * Writes the section key into the normalized_label column.
     */
    @Query("UPDATE Shortcut SET normalized_label = :sectionKey WHERE id = :id")
    fun updateSectionKey(id: Int, sectionKey: String)

    /** Sets the flags [set] and clears the flags [clear] of a shortcut. */
    @Query("UPDATE Shortcut SET flags = (flags & ~:clear) | :set WHERE id = :id")
    fun setFlags(id: Int, set: Int, clear: Int)

    @Query("UPDATE Shortcut SET rank = :rank WHERE id = :id")
    fun updateRank(id: Int, rank: Int)

    @Query("DELETE FROM Shortcut WHERE id = :id")
    fun removeShortcutById(id: Int)

    @Query("DELETE FROM Shortcut WHERE id IN (:ids)")
    fun deleteShortcutsByIds(ids: List<Int>)

    // Stores each entry's rank on the item it references; every referenced item must be of type 2.
    fun updateRanks(shortcuts: List<Ranking.Entry>) {
        for (shortcut in shortcuts) {
            val record = shortcut.item.reference
            // Throws IllegalStateException on the first entry whose item is not of type 2, and the
            // ranks of the entries before it have already been written.
            check(record.type == 2)
            updateRank(record.id, shortcut.rank)
        }
    }
}
