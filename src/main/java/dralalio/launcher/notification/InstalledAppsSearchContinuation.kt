package dralalio.launcher.notification

import app.weather.HomeGrid
import kotlinx.coroutines.CoroutineScope

/** Suspend block that loads the installed apps list from [host]. */
internal class InstalledAppsSearchContinuation(
    private val host: HomeGrid
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = host.getVisibleSlots()
}
