package app.weather

/** Something that receives app task events ([AppTaskEvents]). */
interface EventSink
