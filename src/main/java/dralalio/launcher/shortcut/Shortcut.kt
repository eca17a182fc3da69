package dralalio.launcher.shortcut

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored shortcut (a row of the Shortcut table). [shortcutType]: 0 deep shortcut, 1 intents, 2 legacy intent,
 * 3 folder; [intentUris] holds one intent URI a line; [flags]: 2 pinned, 8 not launchable directly, 0x40 hidden.
 */
@Entity(tableName = "Shortcut")
class Shortcut(
    @PrimaryKey(autoGenerate = true) var id: Int,
    @ColumnInfo(name = "package_name") val packageName: String,
    @ColumnInfo(name = "class_name") val className: String?,
    @ColumnInfo(name = "user") val userSerial: Long,
    @ColumnInfo(name = "shortcut_id") val shortcutId: String,
    @ColumnInfo(name = "launch_intents") val intentUris: String,
    val categories: String,
    val label: String,
    @ColumnInfo(name = "original_label") val originalLabel: String?,
    @ColumnInfo(name = "normalized_label") val sectionKey: String,
    val flags: Int,
    @ColumnInfo(name = "icon") var iconBytes: ByteArray?,
    @ColumnInfo(name = "icon_color") var tintColor: Int,
    @ColumnInfo(name = "original_icon") val originalIcon: ByteArray?,
    @ColumnInfo(name = "original_icon_color") val fallbackColor: Int,
    @ColumnInfo(name = "time_stamp") val timeStamp: Long,
    @ColumnInfo(name = "type") val shortcutType: Int,
    @ColumnInfo(name = "fallback_app_id") val fallbackAppId: Int,
    @ColumnInfo(name = "app_id") val appId: Int,
    val usage: Int,
    @ColumnInfo(name = "icon_res") val iconResource: String?,
    @ColumnInfo(name = "long_label") val longLabel: String?,
    val rank: Int,
)
