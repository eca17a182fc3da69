package app.weather

/** Decides what becomes of a second failure met while a first one is handled. */
abstract class ErrorHandler {
    /**
     * [primary] is the failure being handled; [secondary] is the one met while handling it.
     */
    abstract fun handle(primary: Throwable, secondary: Throwable)
}
