package app.weather

/** Where a tile stands on the home screen; home tiles are sorted in this order. */
enum class Placement {
    /**
     * Tiles sort by ordinal, so reordering these constants reorders the home screen.
     */
    NONE,
    CLOCK,
    INFO,
    MUSIC_PLAYER,
    WIDGET,
    MOST_USED_INFO,
    MOST_USED,
    MUSIC,
    PINNED,
}
