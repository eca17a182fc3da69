package dralalio.launcher.icon

import app.weather.IconRecord

abstract class IconStore {
    fun addIconEntry(record: IconRecord, artifact: String, label: String, chunk: ByteArray, dataLen: Int, ppn: String): Unit {
        val entry = CustomIconEntity(record, 1, artifact, label, ppn, -1, -1)

        entry.setData(chunk)
        entry.dataSize = dataLen

        saveEntry(entry)
    }

    abstract fun getUploadableIcons(): List<CustomIconEntity.UploadableIcon>

    abstract fun loadIconData(page: Int, index: Int, label: String): CustomIconEntity.IconData?

    abstract fun saveEntry (entry: CustomIconEntity): Unit
    abstract fun removeIcon (page: Int, label: String): Unit
    abstract fun renameIcon (page: Int, index: Int, label: String): Unit

    fun renameRecord(record: IconRecord, label: String) {
        renameIcon(record.page, record.index, label)
    }
}
