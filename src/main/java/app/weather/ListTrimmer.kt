package app.weather

inline fun <T> List<T>.forEachReversed(action: (T) -> Unit) {
    if (isEmpty()) return

    var index = size
    // The pre-decrement visits indices size-1 down to 0.
    while (--index >= 0) action(get(index))
}

// Each item of a copy of the list, so that the action may remove items from it.
inline fun <T> List<T>.forEachItem(action: (T) -> Unit) = toList().forEach(action)

fun <T> List<T>.takeFirst(n: Int): List<T> {
    require(n >= 0) { "Requested element count $n is less than zero." }
    // When the list already has n or fewer items this list itself is returned; otherwise subList
    // gives a view backed by it.
    return if (size > n) subList(0, n) else this
}
