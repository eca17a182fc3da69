package app.weather

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A stored app: one row of the App table, one per launchable activity and user. */
@Entity(
    tableName = "App",
    indices = [Index(name = "app_entity_pcu_index", value = ["package_name", "class_name", "user"], unique = true)]
)
/**
 * A second row with the same package, class and user breaks the unique index, so inserting it
 * fails.
 */
class AppSnapshot(
    @PrimaryKey(autoGenerate = true) var id: Int,
    @ColumnInfo(name = "package_name") val packageName: String,
    @ColumnInfo(name = "class_name") val className: String,
    val user: Long,
    val flags: Int,
    var icon: ByteArray,
    @ColumnInfo(name = "icon_color") var color: Int,
    @ColumnInfo(name = "version_code") val versionCode: Long,
    @ColumnInfo(name = "install_date") val installDate: Long,
    @ColumnInfo(name = "added_to_db_date") val addedToDbDate: Long,
    @ColumnInfo(name = "last_updated_date") val lastUpdatedDate: Long,
    val label: String,
    @ColumnInfo(name = "normalized_label") val normalizedLabel: String,
    val categories: Int,
    @ColumnInfo(name = "store_cat") val storeCategory: Int,
    val usage: Int,
    val rank: Int,
)
