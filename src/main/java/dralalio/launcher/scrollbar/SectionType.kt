package dralalio.launcher.scrollbar

/**
 * Kinds of scrollbar section; declaration order sets their sort order.
 */
enum class SectionType {
    NONE,
    FAVORITES,
    SELECTED,
    SUGGESTIONS,
    ALPHABET,
    SETTINGS
}
