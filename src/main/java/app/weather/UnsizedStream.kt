package app.weather

import okhttp3.internal.concurrent.Task as NamedSource

/**
 * [NamedSource] that runs [source] once and always reports -1 (no rerun).
 */
class UnsizedStream(
    internal val source: () -> Unit,
    url: String,
    isRemote: Boolean,
    method: String,
    withHeaders: Boolean
) : NamedSource(method, withHeaders) {

    override fun runOnce(): Long {
        source()
        return -1L
    }
}
