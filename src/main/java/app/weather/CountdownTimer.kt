package app.weather

import java.util.concurrent.atomic.AtomicReference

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

    override fun timeLeft(): Long {
        owner.onTimeout()
        return -1L
    }
}
