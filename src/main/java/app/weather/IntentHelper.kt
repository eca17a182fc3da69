package app.weather

import android.content.Intent

/** Prepares the intents that the launcher starts. */
object IntentHelper {
    /** An activity started from the launcher opens in a task of its own, unless [newTask] is false. */
    fun prepareIntent(intent: Intent, newTask: Boolean = true) {
        // Starting an activity from a context that is not an activity needs this flag.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}
