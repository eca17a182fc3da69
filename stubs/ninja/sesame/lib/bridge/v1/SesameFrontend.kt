// Stands in for the Sesame bridge library (ninja.sesame.lib.bridge.v1 is not served). The Sesame app it talks to
// is a host program that is not on this device: nothing connects, the integration stays off and queries find nothing.
package ninja.sesame.lib.bridge.v1

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo

/** Told when the link to the Sesame app comes up or goes down. */
interface SesameInitOnComplete {
    fun onConnect()

    fun onDisconnect()
}

/** Told whether Sesame took the new integration state. */
interface IntegrationOnComplete {
    fun onComplete(success: Boolean)
}

/** Given the suggestions of a search once Sesame has them. */
interface SuggestOnComplete

/** What a search found. */
class SearchResults

/** The launcher's side of the bridge to the Sesame app. */
object SesameFrontend {

    /** Connects to the Sesame app: there is none, so the link stays down. */
    fun init(context: Context, listener: SesameInitOnComplete) {
        listener.onDisconnect()
    }

    fun disconnect(context: Context) {}

    fun getIntegrationState(context: Context): Boolean = false

    /** Sesame must confirm a change of state: without the app, it is refused. */
    fun setIntegrationState(context: Context, enabled: Boolean, listener: IntegrationOnComplete) {
        listener.onComplete(false)
    }

    fun createAppConfigIntent(packageName: String): Intent? = null

    fun search(query: String, offset: Int, suggestions: Int, apps: Boolean, listener: SuggestOnComplete?, shortcuts: Int): SearchResults? = null

    fun getRecentComponentShortcuts(componentName: ComponentName, withActions: Boolean, count: Int): List<SesameShortcut> = emptyList()

    fun getRecentApps(count: Int): List<SesameShortcut> = emptyList()

    fun getRecentAppShortcuts(packageName: String?, withActions: Boolean, count: Int): List<SesameShortcut> = emptyList()

    fun runAction(context: Context, action: ShortcutAction): Boolean = false

    /** Lets Sesame accept [intent] from the launcher; without the app there is nothing to grant. */
    fun addPackageAuth(context: Context, intent: Intent) {}

    fun getShortcutInfo(context: Context, shortcut: SesameShortcut): ShortcutInfo? = null
}
