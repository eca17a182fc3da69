package app.weather

/**
 * Contrat générique pour une source de données dont les éléments internes peuvent être clés.
 *
 * @param T type des éléments à fournir.
 * @param K type de la clé associée à chaque élément.
 */
interface KeyedSource<T, K> {
    /**
     * Retourne la clé permettant d'identifier l'élément fourni.
     *
     * @param item élément dont la clé doit être calculée.
     * @return clé associée à l'élément.
     */
    fun key(item: T): K

    /**
     * Fournit un itérateur sur l'ensemble des éléments.
     *
     * @return itérateur parcourant les éléments disponibles.
     */
    fun iterator(): Iterator<T>
}
