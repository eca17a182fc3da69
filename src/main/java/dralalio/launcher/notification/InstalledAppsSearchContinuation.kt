package dralalio.launcher.notification

import app.weather.AppUsageRecord
import app.weather.HomeGrid
import kotlinx.coroutines.CoroutineScope

/** Suspend block that loads the installed apps list from [host]. */
internal class InstalledAppsSearchContinuation(
    private val host: HomeGrid
) : suspend (CoroutineScope) -> List<AppUsageRecord> {
    /**
     * The scope argument is ignored; the list comes straight from host.getVisibleApps().
     */
    override suspend fun invoke(scope: CoroutineScope): List<AppUsageRecord> = host.getVisibleApps()
}
