/*
 * Handles a second error by attaching it to the first as suppressed.
 */
package app.weather

open class SuppressedErrorHandler : ErrorHandler() {

    override fun handle(primary: Throwable, secondary: Throwable) {
        primary.addSuppressed(secondary)
    }
}
