package dralalio.launcher.lock_screen

import com.topjohnwu.superuser.Shell
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

// Resumes the waiting coroutine with the outcome of the root check.
class RootCheckCallback(private val continuation: Continuation<Boolean>) :
    Shell.ResultCallback
{
    override fun onResult(result: Shell.Result) {
        // A continuation may be resumed only once, so each callback serves one check.
        continuation.resume(result.isSuccess)
    }
}
