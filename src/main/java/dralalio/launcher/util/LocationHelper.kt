package dralalio.launcher.util

import android.annotation.SuppressLint
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/** The device's place through Play services' fused location provider; callers hold the location permission. */
@SuppressLint("MissingPermission")
object LocationHelper {

    /** One fix, found within a minute; [coarse] settles for the power-saving accuracy of a city block. */
    fun createLocationRequest(coarse: Boolean): LocationRequest {
        val priority = if (coarse) Priority.PRIORITY_BALANCED_POWER_ACCURACY else Priority.PRIORITY_HIGH_ACCURACY
        // With one update and a one-minute duration, the request ends at its first fix or after 60
        // s.
        return LocationRequest.Builder(priority, 10_000L)
            .setMaxUpdates(1)
            .setDurationMillis(60_000L)
            .build()
    }

    /**
     * The cached fix, which may be old. It is null when there is none or the task fails.
     */
    suspend fun awaitLastLocation(client: FusedLocationProviderClient): Location? = client.lastLocation.awaitOrNull()

    /** The first fix of [request]; null when none came within the request's duration. */
    suspend fun requestSingleUpdate(client: FusedLocationProviderClient, request: LocationRequest): Location? =
        withTimeoutOrNull(request.durationMillis) {
            // The timeout cancels this wait, and the cancellation handler below then withdraws the
            // request.
            suspendCancellableCoroutine { continuation ->
                val callback = object : LocationCallback() {
                    override fun onLocationResult(result: LocationResult) {
                        // Updates stop at the first result. The isActive check skips a second
                        // resume after a failure or a timeout, since resuming twice throws.
                        client.removeLocationUpdates(this)
                        if (continuation.isActive) continuation.resume(result.lastLocation)
                    }
                }
                // Results arrive on the main thread.
                client.requestLocationUpdates(request, callback, Looper.getMainLooper())
                    .addOnFailureListener { if (continuation.isActive) continuation.resume(null) }
                // On a timeout or the caller's cancellation, the location request is withdrawn.
                continuation.invokeOnCancellation { client.removeLocationUpdates(callback) }
            }
        }

    /**
     * A failed task gives null instead of throwing from task.result.
     */
    private suspend fun <T> Task<T>.awaitOrNull(): T? = suspendCancellableCoroutine { continuation ->
        addOnCompleteListener { task -> continuation.resume(if (task.isSuccessful) task.result else null) }
    }
}
