package app.weather

/** The tips shown as cards on the home screen; each one is shown while its [Condition] holds. */
enum class OnboardingType {
    UPDATE_LAUNCHER,
    SET_DEFAULT_LAUNCHER,
    CHANGELOG,
    GRANT_CALENDAR_PERMISSION,
    ENTER_LOCATION,
    MEDIA_EXPLANATION,
    MOST_USED_EXPLANATION,
    SESAME_PERMISSION_PROMPT,
    SESAME_PRO_PROMOTION,
    PRO_ONBOARDING_CALENDAR,
    PRO_ONBOARDING_WEATHER,
    PRO_PROMOTION,
    HIDE_APPS_ONBOARDING,
    NOTIFICATION_ONBOARDING,
    LEFT_ALPHABET_ONBOARDING,
    ONBOARDING_BUNDLE,
    SEARCH_GESTURE_CHANGED,
    FAMILIARIZE_ONBOARDING,
    SETTINGS_ONBOARDING
}

/** The name the tips' callers also use for [OnboardingType]. */
typealias GridEvent = OnboardingType
