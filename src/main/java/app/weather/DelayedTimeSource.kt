package app.weather

import okhttp3.internal.concurrent.Task
import okhttp3.internal.ws.RealWebSocket
import okhttp3.internal.ws.WebSocketExtensions

class DelayedTimeSource(
    name: String,
    taskName: String,
    private val interval: Long,
    private val owner: RealWebSocket,
    label: String,
    session: RealWebSocket.Streams,
    options: WebSocketExtensions,
) : Task(taskName) {

    // writePingFrame is internal to okhttp: this task is its own ping task.
    @Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
    override fun runOnce(): Long {
        owner.writePingFrame()
        return interval
    }
}
