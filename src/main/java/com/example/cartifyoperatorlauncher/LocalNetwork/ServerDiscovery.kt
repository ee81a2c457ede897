/*
 * Finds a server on the local network over UDP by sending a fixed discovery string and parsing a
 * reply made of RESPONSE_MAGIC, a colon and a JSON object. discoverServer broadcasts and hands its
 * socket to receiveResponse, while tryDirectConnection asks one known address once. Both pass the
 * JSON text to parseServerInfo, and each opens and closes its own socket on the IO dispatcher.
 */
package com.example.cartifyoperatorlauncher.LocalNetwork

import android.util.Log
import com.solvilix.local.network.ServerInfo
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

class ServerDiscovery {

    companion object {
        private const val TAG = "ServerDiscovery"
        private const val DISCOVERY_PORT = 8445
        private const val DISCOVERY_MAGIC = "SOLVILIX_DISCOVER"
        private const val RESPONSE_MAGIC = "SOLVILIX_SERVER"
        private const val TIMEOUT_MS = 5000L
        private const val SOCKET_TIMEOUT = 2000
    }

    /**
     * subnet is the first three octets with no trailing dot. Any failure is logged and becomes
     * null instead of being thrown.
     */
    suspend fun discoverServer(subnet: String): ServerInfo? = withContext(Dispatchers.IO) {
        Log.d(TAG, "Starting discovery on subnet: $subnet")

        var socket: DatagramSocket? = null
        try {
            // The socket is created unbound so reuseAddress can be set before bind, since the
            // option has no effect once the socket is bound.
            socket = DatagramSocket(null).apply {
                reuseAddress = true
                broadcast = true
                soTimeout = SOCKET_TIMEOUT
                bind(InetSocketAddress(0)) // Bind to any available port
            }

            val broadcastAddress = InetAddress.getByName("$subnet.255")
            val discoveryMessage = DISCOVERY_MAGIC.toByteArray()
            val discoveryPacket = DatagramPacket(
                discoveryMessage, discoveryMessage.size,
                broadcastAddress, DISCOVERY_PORT
            )

            Log.d(TAG, "Sending discovery broadcast to $broadcastAddress:$DISCOVERY_PORT")
            socket.send(discoveryPacket)

            // Listen for response with timeout
            withTimeoutOrNull(TIMEOUT_MS) {
                // The value of this block, a ServerInfo or null, is the value of the whole try and
                // so is the function's result.
                receiveResponse(socket)
            }.also { result ->
                if (result != null) {
                    Log.d(TAG, "Server found: ${result.ip}")
                } else {
                    Log.w(TAG, "No server response")
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "Discovery failed", e)
            null
        } finally {
            socket?.close()
        }
    }

    /**
     * Makes up to three blocking receives, each limited by SOCKET_TIMEOUT. A timeout, an error or
     * a packet without RESPONSE_MAGIC uses up one attempt. The first matching packet ends the loop
     * even if its JSON then fails to parse.
     */
    private fun receiveResponse(socket: DatagramSocket): ServerInfo? {
        // Try to receive a response multiple times
        val buffer = ByteArray(2048)
        val responsePacket = DatagramPacket(buffer, buffer.size)

        for (i in 1..3) {
            try {
                Log.d(TAG, "Waiting for response (attempt $i)")
                socket.receive(responsePacket)

                // Only the received length is decoded, so leftover bytes from an earlier, longer
                // packet are not included.
                val response = String(responsePacket.data, 0, responsePacket.length).trim()
                Log.d(TAG, "Received: $response")

                if (response.startsWith(RESPONSE_MAGIC)) {
                    // Parse JSON response
                    val jsonString = response.substringAfter("$RESPONSE_MAGIC:")
                    // If the colon is missing, substringAfter returns the whole response, which
                    // then fails JSON parsing and yields null.
                    return parseServerInfo(jsonString)
                }
            } catch (_: SocketTimeoutException) {
                Log.d(TAG, "Timeout on attempt $i")
            } catch (e: Exception) {
                Log.e(TAG, "Error receiving", e)
            }
        }

        return null
    }

    /**
     * Missing keys fall back to the defaults given here, so a reply of {} still yields a
     * ServerInfo built entirely from them. Only text that is not a JSON object gives null.
     */
    private fun parseServerInfo(jsonString: String): ServerInfo? {
        return try {
            val json = JSONObject(jsonString)
            ServerInfo(
                ip = json.optString("ip", ""),
                appPort = json.optInt("app_port", 443),
                certPort = json.optInt("cert_port", 8443),
                appName = json.optString("app_name", "Solvilix"),
                version = json.optString("version", "1.0.0"),
                appUrl = json.optString("appUrl", ""),
                certUrl = json.optString("certUrl", "")
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse server info", e)
            null
        }
    }

    /**
     * Sends the discovery string straight to ip with no broadcast and waits for a single reply. A
     * silent server raises SocketTimeoutException after SOCKET_TIMEOUT, which is caught below and
     * gives null.
     */
    suspend fun tryDirectConnection(ip: String): ServerInfo? = withContext(Dispatchers.IO) {
        var socket: DatagramSocket? = null
        try {
            // Quick check if server responds directly (no broadcast)
            socket = DatagramSocket().apply {
                soTimeout = SOCKET_TIMEOUT
            }

            val message = DISCOVERY_MAGIC.toByteArray()
            val packet = DatagramPacket(message, message.size,
                InetAddress.getByName(ip), DISCOVERY_PORT)
            socket.send(packet)

            val buffer = ByteArray(2048)
            val response = DatagramPacket(buffer, buffer.size)
            socket.receive(response)

            val responseData = String(response.data, 0, response.length).trim()
            if (responseData.startsWith(RESPONSE_MAGIC)) {
                val jsonString = responseData.substringAfter("$RESPONSE_MAGIC:")
                return@withContext parseServerInfo(jsonString)
            }

            // Unlike receiveResponse, a non-matching reply is not retried.
            null
        } catch (e: Exception) {
            Log.e(TAG, "Direct connection failed", e)
            null
        } finally {
            socket?.close()
        }
    }
}
