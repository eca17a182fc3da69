package dralalio.launcher.util

import android.content.Context
import android.net.ConnectivityManager

/** Whether the device is connected to a network now. */
class NetworkMonitor(context: Context) {

    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)

    /**
     * No connectivity service, no active network, or one not yet connected all count as offline.
     */
    @Suppress("DEPRECATION")
    fun isOffline(): Boolean = connectivityManager?.activeNetworkInfo?.isConnected != true
}
