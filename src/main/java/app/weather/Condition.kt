package app.weather

/** Decides whether a tip is due and builds its card; registered with the [RegistrationManager]. */
interface Condition {
    /**
     * Whether the tip of [type] is due.
     */
    fun shouldShowTutorial(type: OnboardingType): Boolean

    /**
     * Builds the card shown in [host].
     */
    fun createTutorial(type: OnboardingType, host: GridSnapshot.DialogHost): GridSnapshot
}
