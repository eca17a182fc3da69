package dralalio.launcher.dialog

internal class SelectionConsumer<T>(private val callback: ((T) -> Unit)?) :
    (Collection<T>) -> Unit {

    override fun invoke(p1: Collection<T>) {
        require(p1.size == 1)
        callback?.invoke(p1.first())
    }
}
