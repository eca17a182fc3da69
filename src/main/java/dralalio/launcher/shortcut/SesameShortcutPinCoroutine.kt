package dralalio.launcher.shortcut

import android.content.Intent
import androidx.core.graphics.drawable.toBitmap
import app.weather.ShortcutTarget
import dralalio.launcher.R
import dralalio.launcher.sesame.ShortcutIcons
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

/**
 * Pins a Sesame shortcut that Sesame has no system shortcut for: [action]'s intent is pinned as a legacy shortcut
 * with the shortcut's label and icon ([target], the app it was picked from, is not needed for that).
 */
class SesameShortcutPinCoroutine(
    private val manager: ShortcutManager,
    private val shortcut: SesameShortcut,
    target: ShortcutTarget?,
    private val action: ShortcutAction,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The bitmap is the launcher's app icon size in pixels, on both sides.
        val size = manager.launcher.appContext.resources.getDimensionPixelSize(R.dimen.app_icon_size)
        // The icon is built on the IO dispatcher, away from the caller's thread.
        val icon = withContext(Dispatchers.IO) {
            ShortcutIcons.createShortcutIcon(manager.launcher, shortcut.iconUri, shortcut.plainLabel, shortcut.packageName)
                .toBitmap(size, size)
        }
        // Uses the legacy extras that fromLegacyIntent reads back: the action's intent, the label
        // and the bitmap.
        manager.createAndPinLegacyShortcut(
            Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, action.intent)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcut.plainLabel)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, icon)
        )
    }
}
