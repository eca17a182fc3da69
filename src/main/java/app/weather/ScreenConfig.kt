package app.weather

/** Which screen the launcher list shows. */
enum class ScreenConfig {
    /**
     * HOME and ALL are the top-level screens (see Screen.isTopLevel).
     */
    HOME,
    ALL,
    SEARCH,
    BLACKLIST,
    LEISURE,
    CUSTOM_ICON,
    CUSTOM_ICON_SEARCH,
    SHORTCUT_PREVIEW,
    WIDGET_PREVIEW_PRIMARY,
    SELECT_ITEM,
}
