package dralalio.launcher.util

/** A list that holds each element once, in the order it was first added. */
class UniqueList<T>(initialCapacity: Int = 10) : ArrayList<T>(initialCapacity) {

    /** Adds [element] unless the list already holds it; returns whether it was added. */
    override fun add(element: T): Boolean = !contains(element) && super.add(element)

    /**
     * Goes through add, so duplicates within [elements] are dropped too. True if any element was
     * added.
     */
    override fun addAll(elements: Collection<T>): Boolean {
        var changed = false
        for (element in elements) {
            if (add(element)) changed = true
        }
        return changed
    }
}
