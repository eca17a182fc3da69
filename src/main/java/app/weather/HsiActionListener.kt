package app.weather

/**
 * A tile of the home screen. The home tiles are sorted by their place ([type]) and then by their [order] there.
 */
interface HsiActionListener {
    val type: Placement

    /** Where the tile stands, as some tiles name [type]. */
    val itemType: Placement get() = type

    /** The icon and the label of the tile's action button; 0 for a tile without one. */
    val actionIconRes: Int get() = 0

    val actionLabelRes: Int get() = 0

    /**
     * Tiles left at 0 tie within their place.
     */
    val order: Int get() = 0

    val isDismissable: Boolean get() = false

    /** The corner radius of the tile's card, 0 for a plain row. */
    val tileCornerRadius: Int get() = 0
}
