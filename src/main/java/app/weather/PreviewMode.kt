package app.weather

/**
 * The canned agenda of the demo mode (screenshots): the calendar shows the preview events instead of the provider's.
 * Its variants (an empty agenda, a slow load) are test switches, always off.
 */
object PreviewMode {
    fun isEnabled(): Boolean = DeviceFlags.isDemoMode()

    /**
     * Fixed false, so the empty-agenda and slow-load variants never run.
     */
    fun hasNoEvents(): Boolean = false

    fun simulatesLoading(): Boolean = false
}
