package app.weather

/**
 * A tile of the home screen. The home tiles are sorted by their place ([type]) and then by their [order] there.
 */
interface HsiActionListener {
    val type: Placement

    val order: Int get() = 0

    val isDismissable: Boolean get() = false

    /** The corner radius of the tile's card, 0 for a plain row. */
    val tileCornerRadius: Int get() = 0
}
