// Stands in for the Sesame bridge library's shortcut model (ninja.sesame.lib.bridge.v1 is not served).
package ninja.sesame.lib.bridge.v1

import android.content.Intent
import android.net.Uri

/** A shortcut Sesame knows: an app, an app's component, a deep link or a search suggestion. */
class SesameShortcut(
    val id: String?,
    val type: String?,
    val packageName: String?,
    val componentName: String?,
    val plainLabel: String,
    val iconUri: Uri?,
    val actions: List<ShortcutAction>,
)

/** One thing a shortcut does ("open", "call", "sms", "email", ...), as an intent to start. */
class ShortcutAction(val category: String, val label: String?, val intent: Intent)
