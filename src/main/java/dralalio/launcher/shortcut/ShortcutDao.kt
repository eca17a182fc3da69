package dralalio.launcher.shortcut

import common.Ranking

open interface ShortcutDao {
    fun getIdsForPackage(packageName: String, shortcutId: Long): IntArray
    fun getGroups(): List<SimpleShortcut>
    fun getGroupsForPackage(packageName: String, shortcutId: Long): List<SimpleShortcut>

    fun getShortcutsForPackage(packageName: String, icon: String, color: Long): List<Shortcut>
    fun getPinnedShortcuts(): List<Shortcut>
    fun getDynamicShortcuts(): List<Shortcut>
    fun getAllShortcuts(): List<Shortcut>
    fun getShortcutsForUser(shortcutId: Long): List<Shortcut>
    fun getRankById(shortcutId: Long): Int?
    fun getRankForPackage(packageName: String, shortcutId: Long): Int?
    fun getRankForKey(packageName: String, icon: String, color: Long): Int?
    fun getIdsByRank(rank: Int): List<Int>
    fun getShortcutAt(index: Int): Shortcut
    fun getShortcutsByPackageAndUser(packageName: String, icon: String, color: Long): List<Shortcut>

    fun clearAll()
    fun insertShortcut(shortcut: Shortcut)
    fun updateShortcut(shortcut: Shortcut)
    fun deleteShortcut(shortcut: Shortcut)
    fun replaceShortcuts(shortcuts: List<Shortcut>)
    fun saveShortcuts(shortcuts: List<Shortcut>)
    fun updateRank(id: Int, rank: Int)
    fun removeShortcutById(id: Int)
    fun removeShortcutIds(ids: List<Int>)
    fun getShortcut(packageName: String, icon: String, color: Long): Shortcut
    fun deleteShortcutsByIds(ids: IntArray)

    // Stores each entry's rank on the item it references; every referenced item must be of type 2.
    fun updateRanks(shortcuts: List<Ranking.Entry>) {
        for (shortcut in shortcuts) {
            val record = shortcut.item.reference
            check(record.type == 2)
            updateRank(record.id, shortcut.rank)
        }
    }
}
