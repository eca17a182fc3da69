package app.weather

import android.view.View

/**
 * Variante de [ItemAdapter] spécialisée pour les modèles `SortableItem`.
 * Simplifie la création de ViewHolders basés sur des modèles.
 */
abstract class ItemModelAdapter<Item>(
    itemClass: Class<Item>,
    items: List<Item> = emptyList()
) : ItemAdapter<Item, ItemModelAdapter.ViewHolderBase<Item>>(itemClass, items)
    where Item : ItemAdapter.SortableItem<Item> {

    /** Base d'un `ViewHolder` dédié aux modèles `SortableItem`. */
    abstract class ViewHolderBase<Item>(itemView: View) :
        ItemAdapter.ItemViewHolder<Item>(itemView)

    /**
     * `ViewHolder` intermédiaire facilitant la liaison spécifique à un modèle avec bind automatique.
     */
    abstract inner class BoundViewHolder<T : Item>(itemView: View) : ViewHolderBase<Item>(itemView) {

        /**
         * T is erased, so this cast never fails here; an item of the wrong type fails later,
         * inside onBind. Being final, binding goes through onBind only.
         */
        @Suppress("UNCHECKED_CAST")
        final override fun bindItem(item: Item) {
            onBind(item as T)
        }

        /**
         * Fonction à réécrire par les sous-classes pour lier les données et les vues.
         *
         * @param item élément du modèle lié.
         */
        abstract fun onBind(item: T)
    }
}
