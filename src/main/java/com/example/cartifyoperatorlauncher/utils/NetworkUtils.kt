/*
 * Reads the active network into a NetworkInfo, filling SSID, address, subnet and RSSI only on
 * Wi-Fi. It also maps an RSSI to a percentage and a label.
 */
package com.example.cartifyoperatorlauncher.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager

object NetworkUtils {

    private const val UNKNOWN_SSID = "<unknown ssid>"

    fun getNetworkInfo(context: Context): NetworkInfo {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, yields NONE with no Wi-Fi fields.
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
            ?: return NetworkInfo(NetworkInfo.Type.NONE)

        // Any transport other than Wi-Fi or cellular, such as Ethernet, is reported as NONE.
        if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkInfo(
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) NetworkInfo.Type.MOBILE
                else NetworkInfo.Type.NONE
            )
        }

        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        // The int holds the address's bytes lowest first; 0 means no address yet.
        val ip = wifiInfo.ipAddress
        val parts = listOf(ip and 0xff, ip shr 8 and 0xff, ip shr 16 and 0xff, ip shr 24 and 0xff)
        val ipAddress = if (ip == 0) null else parts.joinToString(".")
        // The platform returns the name in quotes, or a placeholder when it withholds the name,
        // and here the placeholder and an empty name both become null.
        val ssid = wifiInfo.ssid?.removeSurrounding("\"")?.takeIf { it.isNotEmpty() && it != UNKNOWN_SSID }

        return NetworkInfo(
            type = NetworkInfo.Type.WIFI,
            ssid = ssid,
            ipAddress = ipAddress,
            signalStrength = wifiInfo.rssi,
            subnet = ipAddress?.let { parts.take(3).joinToString(".") }
        )
    }

    /** A label for the RSSI, in the same bands as the badge's colours. */
    fun getSignalQuality(rssi: Int): String {
        val percent = getSignalStrengthPercent(rssi)
        // By dBm the bands are Excellent from -57, Good from -65, Fair from -80 and Weak below
        // that.
        return when {
            percent >= 85 -> "Excellent"
            percent >= 70 -> "Good"
            percent >= 40 -> "Fair"
            else -> "Weak"
        }
    }

    /** -100 dBm and below is 0 %, -50 dBm and above 100 %, linear between. */
    fun getSignalStrengthPercent(rssi: Int): Int = ((rssi + 100) * 2).coerceIn(0, 100)
}
