package app.weather

/**
 * What the toolbar shows for a screen: its [title], or an editable search text; [badge] is a count shown beside it,
 * [scrollThreshold] the list position from which the toolbar collapses (none: never).
 */
data class TitleState(
    val title: CharSequence,
    val isEditable: Boolean = false,
    val badge: Int = 0,
    val scrollThreshold: Int? = null,
)
