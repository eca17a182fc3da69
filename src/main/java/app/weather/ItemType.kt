package app.weather

/** What a row built from a component stands for ([ComponentProvider.source]). */
enum class ItemType {
    /**
     * A row built from a component is one of exactly these two kinds.
     */
    NOTIFICATION,
    WIDGET,
}
