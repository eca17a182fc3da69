package dralalio.launcher.widget

/** A home widget whose height the user can change (home_screen.ResizeDialog resizes it). */
interface WidgetHost {

    /** The widget's own height, in dp. */
    fun widgetHeight(): Int

    /** The height it is shown at now, in pixels. */
    fun currentHeight(): Int

    /** The nearest height, in pixels, that the widget can take to [height]. */
    fun snapHeight(height: Int): Int

    /**
     * Applies [height] to the view. saveHeight persists it.
     */
    fun setHeight(height: Int)

    /** Stores the height set; called off the main thread. */
    fun saveHeight()

    /** A screen that lists the widget providers: told to build its list again when the installed providers change. */
    interface ScrollbarUpdater {
        // Suspends. The host launches it on its core scope for each providers change.
        suspend fun updateHsiListAndScrollbarAsync()
    }
}
