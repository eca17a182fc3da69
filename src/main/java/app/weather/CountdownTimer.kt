package app.weather

import java.util.concurrent.atomic.AtomicReference
import okhttp3.internal.concurrent.Task
import okhttp3.internal.ws.RealWebSocket
import okhttp3.internal.ws.WebSocketWriter
import okio.ByteString

class CountdownTimer(
    name: String,
    cancelable: Boolean,
    taskName: String,
    taskCancelable: Boolean,
    private val owner: RealWebSocket,
    channel: WebSocketWriter?,
    payload: ByteString?,
    pending: AtomicReference<Any?>,
    code: AtomicReference<Int?>,
    detail: AtomicReference<Any?>,
    session: AtomicReference<Any?>,
    source: AtomicReference<Any?>,
    target: AtomicReference<Any?>,
) : Task(taskName, taskCancelable) {

    override fun runOnce(): Long {
        owner.cancel()
        return -1L
    }
}
