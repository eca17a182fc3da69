package dralalio.launcher.notification

import android.graphics.drawable.Drawable
import app.weather.AppUsageRecord
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/**
 * Suspends on the record held by the notification access dialog and returns its result.
 */
internal class NotificationAccessCoroutine(
    private val holder: AtomicReference<AppUsageRecord?>,
) : suspend (CoroutineScope) -> Drawable? {

    /**
     * The holder must contain a record before this runs; if it holds null, this throws rather than
     * returning null.
     */
    override suspend fun invoke(scope: CoroutineScope): Drawable? = holder.get()!!.getIconDrawable()
}
