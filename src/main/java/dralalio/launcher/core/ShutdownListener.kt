/*
 * Run by LauncherCore.shutdown on each added listener, before the database closes.
 */
package dralalio.launcher.core

interface ShutdownListener {
    fun shutdown()
}
