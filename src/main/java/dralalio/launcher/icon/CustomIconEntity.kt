/*
 * Defines the Room row for a custom icon, plus two plain holders. Room builds a CustomIconEntity
 * from its seven constructor fields and then fills the mutable data and dataSize columns. equals,
 * hashCode and toString use only the constructor fields, so rows that differ only in icon bytes or
 * colour compare equal. IconData carries that bytes-and-colour pair on its own. UploadableIcon
 * holds an item id and three names, with equality over all four.
 */
package dralalio.launcher.icon

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import app.weather.IconRecord

/**
 * A custom icon of an item (a row of the CustomIcon table): drawable [iconResourceName] of icon pack [iconIPPN], chosen
 * while [launcherIPPN] is the launcher's icon pack; [data] holds the icon's PNG bytes and [dataSize] its colour.
 */
@Entity(
    tableName = "CustomIcon",
    primaryKeys = ["item_id", "item_type", "launcher_icon_pack_package_name", "suggestion_index"],
    indices = [Index("item_id", "item_type"), Index("launcher_icon_pack_package_name")]
)
class CustomIconEntity(infoId: IconRecord, flags: Int, iconIPPN: String, iconResourceName: String?, launcherIPPN: String, suggestionIndex: Int, version: Int) {
    /**
     * The item_ prefix names the embedded record's columns, and both the primary key and the
     * (item_id, item_type) index refer to those names, so changing the prefix breaks both.
     */
    @Embedded(prefix = "item_") val infoId: IconRecord = infoId
    val flags: Int = flags
    @ColumnInfo(name = "icon_icon_pack_package_name") val iconIPPN: String = iconIPPN
    @ColumnInfo(name = "icon_resource_name") val iconResourceName: String? = iconResourceName
    /**
     * This field is part of the primary key and is also indexed alone, so one item can have
     * several rows, one per launcher icon pack and suggestionIndex.
     */
    @ColumnInfo(name = "launcher_icon_pack_package_name") val launcherIPPN: String = launcherIPPN
    @ColumnInfo(name = "suggestion_index") val suggestionIndex: Int = suggestionIndex
    val version: Int = version
    /**
     * This starts null and is assigned after construction, either by Room when it reads a row or
     * by the caller before an insert.
     */
    @ColumnInfo(name = "icon") var data: ByteArray? = null
    @ColumnInfo(name = "icon_color") var dataSize = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // The seven constructor fields are compared in declaration order, and the first mismatch
        // short-circuits the check to false.
        if (other is CustomIconEntity && this.infoId == other.infoId && this.flags == other.flags && this.iconIPPN == other.iconIPPN && this.iconResourceName == other.iconResourceName && this.launcherIPPN == other.launcherIPPN && this.suggestionIndex == other.suggestionIndex && this.version == other.version) {
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        val itemIdHash = if (this.infoId != null) this.infoId.hashCode() else 0
        val iconIPPNHash = if (this.iconIPPN != null) this.iconIPPN.hashCode() else 0
        val iconResourceNameHash = if (this.iconResourceName != null) this.iconResourceName.hashCode() else 0
        val launcherIPPNHash = if (this.launcherIPPN != null) this.launcherIPPN.hashCode() else 0
        // This folds the seven fields with multiplier 31 in the same order equals uses. flags,
        // suggestionIndex and version enter as raw ints, and Int overflow simply wraps.
        return (((((((((((itemIdHash * 31) + this.flags) * 31) + iconIPPNHash) * 31) + iconResourceNameHash) * 31) + launcherIPPNHash) * 31) + this.suggestionIndex) * 31) + this.version
    }

    override fun toString(): String {
        return "CustomIconEntity(infoId=$infoId, flags=$flags, iconIPPN=$iconIPPN, iconResourceName=$iconResourceName, launcherIPPN=$launcherIPPN, suggestionIndex=$suggestionIndex, version=$version)"
    }

    class IconData(data: ByteArray?, dataSize: Int) {
        val data: ByteArray? = data
        val dataSize: Int = dataSize
    }

    class UploadableIcon(itemId: Int, iconIPPN: String?, iconResourceName: String?, launcherIPPN: String?) {
        val itemId: Int = itemId
        val iconIPPN: String? = iconIPPN
        val iconResourceName: String? = iconResourceName
        val launcherIPPN: String? = launcherIPPN

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other is UploadableIcon && this.itemId == other.itemId && this.iconIPPN == other.iconIPPN && this.iconResourceName == other.iconResourceName && this.launcherIPPN == other.launcherIPPN) {
                return true
            }
            return false
        }

        override fun hashCode(): Int {
            val iconIPPNHash = if (this.iconIPPN != null) this.iconIPPN.hashCode() else 0
            val iconResourceNameHash = if (this.iconResourceName != null) this.iconResourceName.hashCode() else 0
            val launcherIPPNHash = if (this.launcherIPPN != null) this.launcherIPPN.hashCode() else 0
            // For example, itemId 1 with all three names null gives ((1*31+0)*31+0)*31+0 = 29791.
            return ((((this.itemId * 31) + iconIPPNHash) * 31) + iconResourceNameHash) * 31 + launcherIPPNHash
        }

        override fun toString(): String {
            // The text starts with Uploadable rather than the full nested class name.
            return "Uploadable(itemId=" + itemId + ", iconIPPN=" + iconIPPN + ", iconResourceName=" + iconResourceName + ", launcherIPPN=" + launcherIPPN + ')'
        }
    }
}
