package app.weather

import java.util.concurrent.atomic.AtomicReference
import okhttp3.internal.concurrent.Task as NamedSource
import okhttp3.internal.ws.RealWebSocket as CountdownTimerOwner
import okhttp3.internal.ws.WebSocketWriter as OutputChannel
import okio.ByteString as Payload

class CountdownTimer(
    name: String,
    cancelable: Boolean,
    taskName: String,
    taskCancelable: Boolean,
    private val owner: CountdownTimerOwner,
    channel: OutputChannel?,
    payload: Payload?,
    pending: AtomicReference<Any?>,
    code: AtomicReference<Int?>,
    detail: AtomicReference<Any?>,
    session: AtomicReference<Any?>,
    source: AtomicReference<Any?>,
    target: AtomicReference<Any?>,
) : NamedSource(taskName, taskCancelable) {

    override fun runOnce(): Long {
        owner.cancel()
        return -1L
    }
}
