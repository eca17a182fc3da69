package app.weather

/** A tip that is due: its type and the condition that shows it. */
class Registration(val event: OnboardingType, val condition: Condition)
