/*
 * Reduces the active network's transports to one small code for callers.
 */
package dev.brivivia.hanrivtemp.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkUtil {

    /**
     * 0: not connected; 1: Wi-Fi, 2: cellular, 3: ethernet; 4: any other transport.
     */
    fun getNetworkStatus(context: Context): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return 0
        // Checked in this order, so a network reporting both Wi-Fi and cellular gives 1. Null
        // capabilities for the active network give 0.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 1
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 2
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 3
            else -> 4
        }
    }
}
