package app.weather

interface ComponentProvider {
    val source: ItemType

    val version: Int
}
