package common

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.edit
import app.weather.AppUsageRecord
import app.weather.GridListener
import dralalio.launcher.core.BootManager
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The launcher's first start: the first start time is kept, the favourites start with the apps the device uses to
 * call, text, browse and take pictures (once the installed apps are known), and the boot state is set to done (1) so
 * that the next start is a normal one.
 * On an emulator the setup runs at every start: empty favourites are filled again, the ones the user chose are kept.
 */
class FirstRunSetup(private val app: LauncherContext, isEmulator: Boolean) {

    init {
        // Boot state 0: no start has finished the setup yet.
        val firstRun = BootManager.getBootState(app.prefs) == 0
        // Set only once, so later starts and emulator reruns keep the first start time.
        if (!app.prefs.contains(KEY_FIRST_START_TIME)) {
            app.updateChecker.firstStartTime = System.currentTimeMillis()
        }
        if (firstRun || isEmulator) {
            app.launch {
                // The favourites list must be loaded before its content is checked.
                app.categories.awaitLoaded()
                // With no visible apps yet, the intents would match no items, so the setup waits
                // for the first scan.
                if (app.homeGrid.getVisibleApps().isEmpty()) awaitFirstApps()
                val favorites = app.categories.getFavorites()
                // Only an empty favourites list is filled, so the user's choices survive emulator
                // reruns.
                if (!favorites.hasCurrentItem()) favorites.setItems(defaultFavorites())
            }
        }
        // Written right away, without waiting for the launched fill; only emulators run the setup
        // again.
        app.prefs.edit { putInt(KEY_BOOT_STATE, 1) }
    }

    // On the very first start the apps reach the launcher's items after the first scan of the installed ones.
    private suspend fun awaitFirstApps() = suspendCancellableCoroutine<Unit> { continuation ->
        app.homeGrid.addListener(object : GridListener {
            override fun onItemsChanged(added: List<AppUsageRecord>, removed: List<AppUsageRecord>, changed: List<AppUsageRecord>) {
                // Removed at the first change, so it resumes at most once.
                app.homeGrid.removeListener(this)
                // Resumes only while the coroutine still waits, never after it was cancelled.
                if (continuation.isActive) continuation.resume(Unit)
            }
        })
    }

    // The apps that handle the everyday intents, in this order, each once.
    private fun defaultFavorites(): List<AppUsageRecord> {
        val packageManager = app.appContext.packageManager
        // Intents that nothing handles are dropped.
        val packages = DEFAULT_INTENTS.mapNotNull { packageManager.resolveActivity(it, 0)?.activityInfo?.packageName }
        val items: List<AppUsageRecord> = app.homeGrid.getVisibleApps()
        // distinct keeps the first place: an app that both dials and browses appears once, at the
        // dial position. Packages with no visible app are skipped.
        return packages.distinct().mapNotNull { pkg -> items.firstOrNull { it.config.packageName == pkg } }
    }

    private companion object {
        const val KEY_BOOT_STATE = "dralalio.launcher.key.BOOT_STATE"
        const val KEY_FIRST_START_TIME = "dralalio.launcher.key.FIRST_START_TIME"

        val DEFAULT_INTENTS = listOf(
            Intent(Intent.ACTION_DIAL),
            Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")),
            Intent(Intent.ACTION_VIEW, Uri.parse("https://")),
            Intent(MediaStore.ACTION_IMAGE_CAPTURE),
        )
    }
}
