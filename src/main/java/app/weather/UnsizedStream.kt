package app.weather

import okhttp3.internal.concurrent.Task

/**
 * [Task] that runs [block] once and always reports -1 (no rerun).
 */
class UnsizedStream(
    internal val block: () -> Unit,
    url: String,
    isRemote: Boolean,
    name: String,
    cancelable: Boolean
) : Task(name, cancelable) {

    override fun runOnce(): Long {
        // An exception from block propagates out of runOnce.
        block()
        return -1L
    }
}
