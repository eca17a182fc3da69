package dralalio.launcher.util

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat

/** The device's location: whether it has any, and whether the user has location switched on. */
class LocationSettings(private val context: Context) {

    fun isLocationSupported(): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)

    fun isEnabled(): Boolean {
        // No location service means there is no location to switch on, so it counts as off.
        val locationManager = context.getSystemService(LocationManager::class.java) ?: return false
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }
}
