package app.weather

/**
 * What the home activity is asked to do by the rest of the launcher (through [HomeEvents]): scroll its list, let or
 * keep touches from the list, show or peek the status bar, open the settings, or recreate itself (new theme or font).
 */
enum class ActionEvent {
    /**
     * The order of the constants sets their ordinals; adding one in the middle shifts those after
     * it.
     */
    SCROLL_TO_TOP,
    SMOOTH_SCROLL_TO_TOP,
    SCROLL_CANCEL,
    SCROLL_RECYCLER_VIEW_CANCEL,
    SCROLL_TO_ITEM_INFO,
    BLOCK_TOUCH_INTERCEPTION,
    ALLOW_TOUCH_INTERCEPTION,
    HIDE_STATUS_BAR,
    PEEK_STATUS_BAR,
    LAUNCH_SETTINGS,
    RECREATE_HOME_ACTIVITY,
}

/** The name the theme and dialog code also uses for [ActionEvent]. */
typealias HomeEvent = ActionEvent
