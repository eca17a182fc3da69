package app.weather

class DelayedTimeSource(
    name: String,
    taskName: String,
    private val interval: Long,
    private val owner: CountdownTimerOwner,
    label: String,
    session: CountdownTimerOwner.Session,
    options: SessionOptions,
) : NamedSource(taskName) {

    override fun timeLeft(): Long {
        owner.onTick()
        return interval
    }
}
