package app.weather

import android.content.Intent

/** Guards against plug-in hosts (Locale, Tasker) that send extras this app cannot read. */
object LocaleIntentValidator {
    /**
     * Reads [intent]'s extras; when they hold something that cannot be unparceled (a class of another app), they are
     * dropped and true is returned: the intent is then handled as one without a setting.
     */
    fun dropUnreadableExtras(intent: Intent): Boolean {
        return try {
            // Asking for any key makes the bundle unparcel. A class it cannot load throws a
            // RuntimeException here.
            intent.extras?.containsKey(null)
            false
        } catch (e: RuntimeException) {
            // All extras are dropped, the readable ones too.
            intent.replaceExtras(null as android.os.Bundle?)
            true
        }
    }
}
