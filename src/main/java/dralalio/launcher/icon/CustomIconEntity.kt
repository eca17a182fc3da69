package dralalio.launcher.icon

import app.weather.IconRecord

class CustomIconEntity(infoId: IconRecord?, flags: Int, iconIPPN: String?, iconResourceName: String?, launcherIPPN: String?, suggestionIndex: Int, version: Int) {
    val infoId: IconRecord? = infoId
    val flags: Int = flags
    val iconIPPN: String? = iconIPPN
    val iconResourceName: String? = iconResourceName
    val launcherIPPN: String? = launcherIPPN
    val suggestionIndex: Int = suggestionIndex
    val version: Int = version
    var data: ByteArray? = null
    var dataSize = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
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
            return ((((this.itemId * 31) + iconIPPNHash) * 31) + iconResourceNameHash) * 31 + launcherIPPNHash
        }

        override fun toString(): String {
            return "Uploadable(itemId=" + itemId + ", iconIPPN=" + iconIPPN + ", iconResourceName=" + iconResourceName + ", launcherIPPN=" + launcherIPPN + ')'
        }
    }
}
