/*
 * Holds one reading of the device's connection, where isConnected is true for both WIFI and
 * MOBILE, so only NONE counts as offline.
 */
package com.example.cartifyoperatorlauncher.utils

/**
 * The device's network as NetworkUtils.getNetworkInfo reads it. The Wi-Fi fields are null or 0 off
 * Wi-Fi; signalStrength is the RSSI in dBm and subnet the first three parts of the IPv4 address.
 */
data class NetworkInfo(
    val type: Type,
    val ssid: String? = null,
    val ipAddress: String? = null,
    val signalStrength: Int = 0,
    val subnet: String? = null
) {
    enum class Type { WIFI, MOBILE, NONE }

    fun isWifi(): Boolean = type == Type.WIFI

    fun isConnected(): Boolean = type != Type.NONE
}
