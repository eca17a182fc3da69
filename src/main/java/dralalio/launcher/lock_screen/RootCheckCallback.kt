package dralalio.launcher.lock_screen

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

// Resumes the waiting coroutine with the outcome of the root check.
class RootCheckCallback(private val continuation: Continuation<Boolean>) :
    com.topjohnwu.superuser.vLrvHKr8nah.YbDhXluMuKuXdw4qykyw
{
    override fun CfdVbGy7FySj7oAHk3Bgn(result: com.topjohnwu.superuser.vLrvHKr8nah.ctvVd7wkxSk) {
        val cont = continuation
        val rootGranted = result.PvuEnIfbbGi6bXO()
        cont.resume(rootGranted)
    }
}
