/*
 * Keeps onboarding registrations in step with their conditions and tells the listener about each
 * add or remove. It hooks into the registry at construction, and each tick re-checks every stored
 * registration so that ones whose condition turns false are dropped.
 */
package app.weather

class RegistrationManager(registry: ListenerRegistry) : Tickable {
    val registrations = mutableListOf<Registration>()
    var listener: RegistrationListener? = null

    interface RegistrationListener {
        fun onRegistrationAdded(registration: Registration)

        fun onRegistrationRemoved(registration: Registration)
    }

    init {
        registry.addListener(this)
    }

    fun updateRegistration(event: OnboardingType, condition: Condition) {
        val satisfied = condition.shouldShowTutorial(event)
        // When the condition is false and the list is empty, there is nothing to remove, so the
        // search is skipped.
        if (satisfied || registrations.isNotEmpty()) {
            // Events are matched by identity (===), so an equal but distinct event object counts
            // as absent.
            var index = registrations.indexOfFirst { it.event === event }
            // A true condition with the event already stored, or a false one with the event
            // absent, needs no change.
            if (satisfied == (index != -1)) {
                return
            }
            val registration = Registration(event, condition)
            if (satisfied) {
                registrations.add(registration)
                listener?.onRegistrationAdded(registration)
            } else {
                registrations.removeAt(index)
                // The listener gets a new Registration built from the arguments, not the stored
                // instance.
                listener?.onRegistrationRemoved(registration)
            }
        }
    }

    override fun onTick(time: Long) {
        if (registrations.isNotEmpty()) {
            // The loop iterates over a copy because updateRegistration may remove entries, which
            // would break iteration over the live list.
            for (registration in ArrayList(registrations)) {
                updateRegistration(registration.event, registration.condition)
            }
        }
    }

    override fun onStop() {
    }


}
