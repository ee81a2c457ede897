/*
 * Holds server details from a discovery reply and derives the app and certificate URLs. Because
 * every parameter has a default, Gson can use the generated no-argument constructor, so fields
 * missing from the JSON keep these defaults.
 */
package com.solvilix.local.network

import com.google.gson.annotations.SerializedName

/**
 * Server information received from discovery
 */
data class ServerInfo(
    @SerializedName("ip")
    val ip: String = "",

    @SerializedName("app_port")
    val appPort: Int = 443,

    @SerializedName("cert_port")
    val certPort: Int = 8443,

    @SerializedName("app_name")
    val appName: String = "Solvilix",

    @SerializedName("version")
    val version: String = "1.0.0",

    @SerializedName("appUrl")
    val appUrl: String = "",

    @SerializedName("certUrl")
    val certUrl: String = ""
) {
    /**
     * Get the URL for the app; built as an HTTPS URL from ip and port unless appUrl is set
     */
    fun getAppUrlComputed(): String {
        return if (appUrl.isNotEmpty()) appUrl
               else if (appPort == 443) "https://$ip"
               else "https://$ip:$appPort"
    }

    /**
     * Get the URL for the CA certificate
     */
    fun getCertUrlComputed(): String {
        return if (certUrl.isNotEmpty()) certUrl
               else "http://$ip:$certPort/ca.crt"
    }
}
