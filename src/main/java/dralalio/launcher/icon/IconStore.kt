/*
 * Provides Room data access for the CustomIcon table, where each row ties an item (item_id,
 * item_type) to an icon resource from an icon pack and to the launcher's icon pack. Room generates
 * the abstract queries, and addIconEntry and renameRecord are plain helpers that build arguments
 * and call them.
 */
package dralalio.launcher.icon

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.weather.IconRecord

@Dao
abstract class IconStore {
    fun addIconEntry(record: IconRecord, iconPackPackage: String, iconResourceName: String, icon: ByteArray, color: Int, launcherPackPackage: String): Unit {
        // The 1 and the two -1 values are fixed for every entry this method adds.
        val entry = CustomIconEntity(record, 1, iconPackPackage, iconResourceName, launcherPackPackage, -1, -1)

        entry.data = icon
        // The color is kept in dataSize, which loadIconData fills back from the icon_color column.
        entry.dataSize = color

        // REPLACE overwrites any existing row that conflicts with this entry.
        saveEntry(entry)
    }

    /** The icons that the user chose for apps from an icon pack. */
    @Query("SELECT item_id AS itemId, icon_icon_pack_package_name AS iconIPPN, icon_resource_name AS iconResourceName, " +
            "launcher_icon_pack_package_name AS launcherIPPN FROM CustomIcon " +
            "WHERE item_type = 0 AND (flags & 1) = 1 AND icon_resource_name IS NOT NULL")
    /**
     * Only rows with item_type 0, bit 1 set in flags and a non-null resource name qualify.
     */
    abstract fun getUploadableIcons(): List<CustomIconEntity.UploadableIcon>

    @Query("SELECT icon AS data, icon_color AS dataSize FROM CustomIcon " +
            "WHERE item_id = :itemId AND item_type = :itemType AND icon_resource_name = :label " +
            "ORDER BY suggestion_index LIMIT 1")
    /**
     * When several rows match, the lowest suggestion_index wins; no match gives null.
     */
    abstract fun loadIconData(itemId: Int, itemType: Int, label: String): CustomIconEntity.IconData?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveEntry (entry: CustomIconEntity): Unit
    /**
     * Ignores item_type, so rows of every type with this id and name are removed.
     */
    @Query("DELETE FROM CustomIcon WHERE item_id = :itemId AND icon_resource_name = :label")
    abstract fun removeIcon (itemId: Int, label: String): Unit
    /**
     * Renames every row of the item, whatever pack it belongs to.
     */
    @Query("UPDATE CustomIcon SET icon_resource_name = :label WHERE item_id = :itemId AND item_type = :itemType")
    abstract fun renameIcon (itemId: Int, itemType: Int, label: String): Unit

    /**
     * Removes all rows of the item, for every pack.
     */
    @Query("DELETE FROM CustomIcon WHERE item_id = :itemId AND item_type = :itemType")
    abstract fun delete(itemId: Int, itemType: Int)

    /** The custom icon of an item for the launcher's icon pack [launcherIPPN]. */
    @Query("SELECT * FROM CustomIcon WHERE item_id = :itemId AND item_type = :itemType " +
            "AND launcher_icon_pack_package_name = :launcherIPPN ORDER BY suggestion_index LIMIT 1")
    /**
     * Null when the item has no icon for that launcher pack.
     */
    abstract fun find(itemId: Int, itemType: Int, launcherIPPN: String): CustomIconEntity?

    fun renameRecord(record: IconRecord, label: String) {
        renameIcon(record.id, record.type, label)
    }
}
