package common

import android.content.Intent
import android.os.Bundle

/** Asks the system settings to scroll to the entry [key] (a component, a channel, ...) and highlight it. */
fun Intent.highlightSettingsEntry(key: String): Intent {
    val args = Bundle()
    args.putString(":settings:fragment_args_key", key)
    // The same key goes both into the args bundle and directly onto the intent.
    putExtra(":settings:fragment_args_key", key)
    return putExtra(":settings:show_fragment_args", args)
}

/** The settings are started from the launcher's context: in a task of their own. */
fun Intent.addSettingsExtras(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
