/*
 * Lets a plain lambda act as an androidx Observer by forwarding each changed value.
 */
package app.weather

import androidx.lifecycle.Observer

internal class LifecycleCallbackAdapter(
    private val callback: (Any?) -> Unit,
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        callback(value)
    }
}
