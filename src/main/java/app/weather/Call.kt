/*
 * Describes a cancellable request that runs synchronously or reports through an OkHttp callback.
 */
package app.weather

import okhttp3.Callback
import okhttp3.Response

interface Call : Cloneable {
    fun cancel()
    fun enqueue(responseCallback: Callback?)
    fun execute(): Response?
}
