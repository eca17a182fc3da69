package app.weather

/** Something that sends app task events ([AppTaskEvents]). */
interface EventSource
