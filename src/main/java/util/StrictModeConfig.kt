package util

import android.os.StrictMode

/** What StrictMode's VM policy watches in debuggable builds: leaked resources and activities. */
object StrictModeConfig {
    /**
     * Only adds detectors. The caller picks the penalty and sets the policy.
     */
    fun configure(builder: StrictMode.VmPolicy.Builder) {
        builder.detectLeakedSqlLiteObjects()
            .detectLeakedClosableObjects()
            .detectLeakedRegistrationObjects()
            .detectActivityLeaks()
    }
}
