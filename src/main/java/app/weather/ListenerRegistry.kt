/*
 * Keeps a list of Tickable listeners and passes each tick time and each stop event to all of them.
 */
package app.weather

class ListenerRegistry {
    private val listeners = ArrayList<Tickable>()

    fun addListener(listener: Tickable) {
        // The contains check keeps each listener in the list at most once, so it gets one call per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: Tickable) {
        listeners.remove(listener)
    }

    fun notifyTick(time: Long) {
        // Listeners are walked with forEachReversed rather than a forward loop.
        listeners.forEachReversed { it.onTick(time) }
    }

    fun notifyStop() {
        listeners.forEachReversed(Tickable::onStop)
    }
}
