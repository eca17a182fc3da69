/*
 * Three states a scroll can be in: idle, blocked, scrolled.
 */
package dralalio.launcher.scrollbar

enum class ScrollState {
    IDLE,
    BLOCKED_SCROLL,
    SCROLLED
}
