/*
 * Wraps a lambda as a Runnable, calling it on each run.
 */
package dralalio.launcher.stream

internal class ActionRunner(private val callback: () -> Unit) : Runnable {
    override fun run() {
        callback()
    }
}
