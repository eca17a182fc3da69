package app.weather

/**
 * [NamedSource] whose length is unknown: asking for it calls [Closeable.available] on [source]
 * and always reports -1.
 */
class UnsizedStream(
    internal val source: Closeable,
    url: String,
    isRemote: Boolean,
    method: String,
    withHeaders: Boolean
) : NamedSource(method, withHeaders) {

    override fun contentLength(): Long {
        source.available()
        return -1L
    }
}
