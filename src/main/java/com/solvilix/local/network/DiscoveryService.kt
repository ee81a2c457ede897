/*
 * Finds a Solvilix server on the local Wi-Fi network by sending a fixed text datagram over UDP,
 * either as a broadcast to the subnet address worked out from the DHCP info or directly to a given
 * IP. It then parses the first reply that starts with the response prefix followed by a colon and
 * JSON into ServerInfo. Both lookups run on the IO dispatcher, open a fresh socket per call and
 * close it in finally. They report Found, NotFound or Error instead of throwing.
 */
package com.solvilix.local.network

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import com.google.gson.Gson
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Service for discovering Solvilix servers on the local network using UDP broadcast
 */
class DiscoveryService(private val context: Context) {

    /**
     * The request and reply prefixes must match the server's exact text; DISCOVERY_TIMEOUT_MS
     * bounds the whole wait in discoverServer, while SOCKET_TIMEOUT_MS bounds each single blocking
     * receive.
     */
    companion object {
        private const val TAG = "DiscoveryService"
        private const val DISCOVERY_PORT = 8445
        private const val DISCOVERY_MAGIC = "SOLVILIX_DISCOVER"
        private const val RESPONSE_MAGIC = "SOLVILIX_SERVER"
        private const val DISCOVERY_TIMEOUT_MS = 5000L
        private const val SOCKET_TIMEOUT_MS = 2000
    }

    private val gson = Gson()

    /**
     * Check if device is connected to WiFi
     */
    fun isConnectedToWifi(): Boolean {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // networkId is -1 when Wi-Fi is on but not associated with a network, so both conditions
        // are needed.
        return wifiManager.isWifiEnabled && wifiManager.connectionInfo.networkId != -1
    }

    /**
     * Get the broadcast address for the current WiFi network
     */
    private fun getBroadcastAddress(): InetAddress? {
        return try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val dhcp = wifiManager.dhcpInfo ?: return null

            val broadcast = (dhcp.ipAddress and dhcp.netmask) or dhcp.netmask.inv()
            val quads = ByteArray(4)
            for (k in 0..3) {
                // Taking bytes from the lowest upward restores normal octet order for
                // getByAddress.
                quads[k] = ((broadcast shr k * 8) and 0xFF).toByte()
            }
            InetAddress.getByAddress(quads)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get broadcast address", e)
            null
        }
    }

    /**
     * Get this device's IP address
     */
    fun getDeviceIpAddress(): String? {
        return try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            val ip = wifiInfo.ipAddress
            String.format(
                "%d.%d.%d.%d",
                ip and 0xff,
                ip shr 8 and 0xff,
                ip shr 16 and 0xff,
                ip shr 24 and 0xff
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get device IP", e)
            null
        }
    }

    /**
     * Discover server on local network via UDP broadcast
     */
    suspend fun discoverServer(): DiscoveryResult {
        return withContext(Dispatchers.IO) {
            Log.d(TAG, "Starting server discovery...")

            if (!isConnectedToWifi()) {
                Log.w(TAG, "Not connected to WiFi")
                return@withContext DiscoveryResult.Error("Not connected to WiFi")
            }

            val broadcastAddress = getBroadcastAddress()
            if (broadcastAddress == null) {
                Log.e(TAG, "Could not determine broadcast address")
                return@withContext DiscoveryResult.Error("Could not determine network broadcast address")
            }

            Log.d(TAG, "Broadcast address: $broadcastAddress")

            var socket: DatagramSocket? = null
            try {
                // Created unbound so reuseAddress and broadcast can be set before binding; without
                // broadcast enabled, sending to the broadcast address fails.
                socket = DatagramSocket(null)
                socket.reuseAddress = true
                socket.broadcast = true
                socket.soTimeout = SOCKET_TIMEOUT_MS
                // Port 0 lets the system pick a free local port, and the reply is expected back at
                // this port.
                socket.bind(InetSocketAddress(0))

                // Send discovery broadcast
                val sendData = DISCOVERY_MAGIC.toByteArray()
                val sendPacket = DatagramPacket(
                    sendData,
                    sendData.size,
                    broadcastAddress,
                    DISCOVERY_PORT
                )

                Log.d(TAG, "Sending discovery broadcast...")
                socket.send(sendPacket)

                // Wait for response with timeout
                val response = withTimeoutOrNull(DISCOVERY_TIMEOUT_MS) {
                    receiveResponse(socket)
                }

                if (response != null) {
                    Log.d(TAG, "Server found: ${response.ip}")
                    return@withContext DiscoveryResult.Found(response)
                } else {
                    Log.w(TAG, "No server response received")
                    return@withContext DiscoveryResult.NotFound
                }

            } catch (e: Exception) {
                Log.e(TAG, "Discovery error", e)
                return@withContext DiscoveryResult.Error("Discovery failed: ${e.message}")
            } finally {
                // Runs on every path, including the returns inside try.
                socket?.close()
            }
        }
    }

    /**
     * Receive and parse server response
     */
    private fun receiveResponse(socket: DatagramSocket): ServerInfo? {
        val buffer = ByteArray(2048)
        val packet = DatagramPacket(buffer, buffer.size)

        // At most three datagrams or timeouts are consumed; a reply without the prefix, a receive
        // timeout or a parse failure each use up one attempt, so unrelated traffic on the port can
        // exhaust the loop.
        for (i in 0..2) {
            try {
                Log.d(TAG, "Waiting for response (attempt ${i + 1})...")
                socket.receive(packet)

                // Only the received length is decoded, not the whole buffer; trim drops
                // surrounding whitespace such as a trailing newline.
                val message = String(packet.data, 0, packet.length).trim()
                Log.d(TAG, "Received: $message")

                if (message.startsWith(RESPONSE_MAGIC)) {
                    val jsonPart = message.substringAfter("$RESPONSE_MAGIC:")
                    return gson.fromJson(jsonPart, ServerInfo::class.java)
                }
            } catch (e: SocketTimeoutException) {
                Log.d(TAG, "Receive timeout on attempt ${i + 1}")
            } catch (e: Exception) {
                Log.e(TAG, "Error receiving response", e)
            }
        }
        return null
    }

    /**
     * Try connecting to a specific IP
     */
    suspend fun tryDirectConnection(ip: String, port: Int = DISCOVERY_PORT): DiscoveryResult {
        return withContext(Dispatchers.IO) {
            var socket: DatagramSocket? = null
            try {
                // A unicast target needs no broadcast flag, and this constructor binds to a free
                // local port at once.
                socket = DatagramSocket()
                socket.soTimeout = SOCKET_TIMEOUT_MS

                // Send discovery packet directly
                val sendData = DISCOVERY_MAGIC.toByteArray()
                val address = InetAddress.getByName(ip)
                val sendPacket = DatagramPacket(sendData, sendData.size, address, port)
                socket.send(sendPacket)

                // Try to receive response
                val buffer = ByteArray(2048)
                val response = DatagramPacket(buffer, buffer.size)
                // This is a single receive: if nothing arrives within SOCKET_TIMEOUT_MS, the
                // timeout exception reaches the catch and the result is Error, not NotFound.
                socket.receive(response)

                val message = String(response.data, 0, response.length).trim()
                if (message.startsWith(RESPONSE_MAGIC)) {
                    val jsonPart = message.substringAfter("$RESPONSE_MAGIC:")
                    val serverInfo = gson.fromJson(jsonPart, ServerInfo::class.java)
                    return@withContext DiscoveryResult.Found(serverInfo)
                }

                // Reached when a reply arrived but lacked the response prefix.
                return@withContext DiscoveryResult.NotFound
            } catch (e: Exception) {
                Log.e(TAG, "Direct connection failed", e)
                return@withContext DiscoveryResult.Error("Connection failed: ${e.message}")
            } finally {
                socket?.close()
            }
        }
    }
}
