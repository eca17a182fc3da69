package dralalio.launcher.run

import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.LauncherApps.ShortcutQuery
import android.content.pm.ShortcutInfo
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.UserHandle
import android.provider.Settings
import android.util.Pair
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLauncherApps
import org.robolectric.util.ReflectionHelpers

/**
 * The host's shortcut service: the apps' shortcuts as the system keeps them. Robolectric's own LauncherApps shadow
 * answers only queries for dynamic and pinned shortcuts together and cannot start or pin one; this one filters by the
 * query's flags, starts a shortcut's intent, keeps what the launcher pins, resolves an app's activity, and opens an
 * app's details in the settings.
 */
@Implements(LauncherApps::class)
class HostLauncherApps : ShadowLauncherApps() {
    /**
     * The list is ShadowLauncherApps' static field, so shortcuts added through addDynamicShortcut
     * are seen here, and all instances share it.
     */
    private val shortcuts: MutableList<ShortcutInfo>
        get() = ReflectionHelpers.getStaticField(ShadowLauncherApps::class.java, "shortcuts")

    @Implementation
    override fun getShortcuts(query: ShortcutQuery, user: UserHandle): List<ShortcutInfo> {
        // The query's flags, ids and package are read from its fields by reflection.
        val flags = ReflectionHelpers.getField<Int>(query, "mQueryFlags")
        val ids = ReflectionHelpers.getField<List<String>?>(query, "mShortcutIds")
        val packageName = ReflectionHelpers.getField<String?>(query, "mPackage")
        // A shortcut matches when one of its kinds is among the flags. A null package or null id
        // list matches any. For example, FLAG_MATCH_PINNED alone leaves out a dynamic shortcut
        // that is not pinned.
        return shortcuts.filter {
            (flags and ShortcutQuery.FLAG_MATCH_DYNAMIC != 0 && it.isDynamic ||
                flags and ShortcutQuery.FLAG_MATCH_PINNED != 0 && it.isPinned ||
                flags and ShortcutQuery.FLAG_MATCH_MANIFEST != 0 && it.isDeclaredInManifest) &&
                (packageName == null || it.`package` == packageName) && (ids == null || it.id in ids)
        }
    }

    /**
     * Only an explicit component resolves: an intent that names just a package finds nothing,
     * since no component equals null.
     */
    @Implementation
    protected fun resolveActivity(intent: Intent, user: UserHandle): LauncherActivityInfo? =
        getActivityList(intent.component?.packageName ?: intent.`package`, user).firstOrNull { it.componentName == intent.component }

    @Implementation
    override fun pinShortcuts(packageName: String, shortcutIds: List<String>, user: UserHandle) {
        // Every shortcut of the package is pinned or unpinned, so shortcutIds replaces the
        // package's pins rather than adding to them. An id not in the list loses its pin, and
        // changed holds all the package's shortcuts.
        val changed = shortcuts.filter { it.`package` == packageName }.onEach {
            if (it.id in shortcutIds) it.addFlags(ShortcutInfo.FLAG_PINNED) else it.clearFlags(ShortcutInfo.FLAG_PINNED)
        }
        // Each callback runs later on its own handler, not inside this call.
        callbacks().forEach { (callback, handler) -> handler.post { callback.onShortcutsChanged(packageName, changed, user) } }
    }

    @Implementation
    override fun startShortcut(packageName: String, shortcutId: String, sourceBounds: Rect?, startActivityOptions: Bundle?, user: UserHandle) {
        // An unknown package or id throws ActivityNotFoundException, as for a missing activity.
        val shortcut = shortcuts.firstOrNull { it.`package` == packageName && it.id == shortcutId }
            ?: throw android.content.ActivityNotFoundException("No shortcut $shortcutId of $packageName")
        // The intent is copied so the stored shortcut's intent never gains NEW_TASK. NEW_TASK is
        // needed to start from the application context.
        RuntimeEnvironment.getApplication().startActivity(Intent(shortcut.intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Uses the shortcut's own user.
     */
    @Implementation
    override fun startShortcut(shortcut: ShortcutInfo, sourceBounds: Rect?, startActivityOptions: Bundle?) =
        startShortcut(shortcut.`package`, shortcut.id, sourceBounds, startActivityOptions, shortcut.userHandle)

    // The system opens its settings' page of the app.
    @Implementation
    override fun startAppDetailsActivity(component: ComponentName, user: UserHandle, sourceBounds: Rect?, opts: Bundle?) {
        // The application context is not an activity, so NEW_TASK is required.
        RuntimeEnvironment.getApplication().startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", component.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    companion object {
        fun callbacks(): List<Pair<LauncherApps.Callback, Handler>> =
            ReflectionHelpers.getStaticField(ShadowLauncherApps::class.java, "callbacks")

        /**
         * These let the caller destructure android.util.Pair as (callback, handler).
         */
        private operator fun <A, B> Pair<A, B>.component1(): A = first
        private operator fun <A, B> Pair<A, B>.component2(): B = second
    }
}
