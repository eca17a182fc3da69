/*
 * Passes the only element of a selection to an optional callback; require throws
 * IllegalArgumentException unless the size is exactly one.
 */
package dralalio.launcher.dialog

internal class SelectionConsumer<T>(private val callback: ((T) -> Unit)?) :
    (Collection<T>) -> Unit {

    override fun invoke(selection: Collection<T>) {
        require(selection.size == 1)
        callback?.invoke(selection.first())
    }
}
