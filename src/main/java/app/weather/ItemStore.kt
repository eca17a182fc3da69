/*
 * Loads and saves stored item lists by key, with DEFAULT as a shared instance.
 */
package app.weather

public interface ItemStore {
    fun loadItems(key: ItemKey): List<StoredItem>

    fun saveItems(key: ItemKey, items: List<StoredItem>)

    public companion object {
        @JvmField
        val DEFAULT: ItemStore = DefaultItemStore()
    }
}
