package app.weather

import okhttp3.internal.concurrent.Task as NamedSource
import okhttp3.internal.ws.RealWebSocket as CountdownTimerOwner
import okhttp3.internal.ws.WebSocketExtensions as SessionOptions

class DelayedTimeSource(
    name: String,
    taskName: String,
    private val interval: Long,
    private val owner: CountdownTimerOwner,
    label: String,
    session: CountdownTimerOwner.Streams,
    options: SessionOptions,
) : NamedSource(taskName) {

    // writePingFrame is internal to okhttp: this task is its own ping task.
    @Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
    override fun runOnce(): Long {
        owner.writePingFrame()
        return interval
    }
}
