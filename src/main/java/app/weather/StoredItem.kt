package app.weather

/** The key under which an [ItemStore] keeps a list of items. */
data class ItemKey(val name: String)

/** An item saved in an [ItemStore]: its key in the database and its place in the list. */
data class StoredItem(val record: IconRecord, val index: Int)

/** An [ItemStore] in memory, for the lists that live as long as the process. */
class DefaultItemStore : ItemStore {
    private val lists = HashMap<ItemKey, List<StoredItem>>()

    /**
     * An unknown key gives an empty list.
     */
    override fun loadItems(key: ItemKey): List<StoredItem> = synchronized(lists) { lists[key].orEmpty() }

    override fun saveItems(key: ItemKey, items: List<StoredItem>) {
        // A copy is kept, so the caller changing its list afterwards doesn't change the store.
        synchronized(lists) { lists[key] = items.toList() }
    }
}
