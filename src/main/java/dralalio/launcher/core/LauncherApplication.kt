/*
 * Starts the launcher process. onCreate turns on debug logging and StrictMode when the app is
 * debuggable, then creates a single BootManager. The companion holds process-wide state. from()
 * turns that BootManager into the LauncherContext graph on its first call, caches the graph and
 * drops the boot manager. onTerminate shuts the graph down and clears it.
 */
package dralalio.launcher.core

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.StrictMode
import timber.log.Timber
import util.StrictModeConfig

class LauncherApplication : Application() {

    private fun enableStrictMode() {
        // Thread checks report every violation except disk reads and writes, with a log entry and
        // a dialog.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .permitDiskReads()
                .permitDiskWrites()
                .penaltyLog()
                .penaltyDialog()
                .build())

        val builder = StrictMode.VmPolicy.Builder()
        // StrictModeConfig chooses the VM checks; only a log penalty is added here.
        StrictModeConfig.configure(builder)
        StrictMode.setVmPolicy(builder
                .penaltyLog()
                .build())
    }

    private fun setUpDebugTools() {
        // Only debuggable builds plant the Timber debug tree and enable StrictMode; other builds
        // return here.
        debuggable = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        if (!debuggable) return
        // Timber
        Timber.plant(Timber.DebugTree())
        // StrictMode
        enableStrictMode()
    }

    override fun onCreate() {
        super.onCreate()

        setUpDebugTools()

        // Runs after the debug tools, so StrictMode is already active while the BootManager is
        // built.
        init(this)
    }

    override fun onTerminate() {
        super.onTerminate()

        graph?.shutdown()
        graph = null
    }

    companion object {
        private var initialized = false
        private var debuggable = false
        val isInitialized get() = initialized

        private var bootManager: BootManager? = null

        @Volatile private var graph: LauncherContext? = null

        @Synchronized
        fun init(context: Context) {
            // Repeat calls do nothing; the lock shared with from() ensures only one BootManager is
            // ever made.
            if (initialized) return
            require(bootManager == null)
            bootManager = BootManager(context)
            initialized = true
        }

        /** The launcher's object graph, built on first use. */
        fun from(context: Context): LauncherContext {
            // The fast path reads the volatile field without locking, and the second check inside
            // the lock stops two threads from both building the graph.
            graph?.let { return it }
            synchronized(this) {
                return graph ?: run {
                    init(context)
                    // Builds the graph once, then clears the boot manager reference.
                    bootManager!!.finishOnMainThread().also {
                        graph = it
                        bootManager = null
                    }
                }
            }
        }

    }

}
