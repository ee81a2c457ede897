package com.example.cartifyoperatorlauncher.services

import android.util.Log
import com.example.cartifyoperatorlauncher.utils.CertificateInstaller
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Monitors server IP availability and handles automatic reconnection
 * when the server shows up at a new IP on the same subnet
 */
class IPMonitorService {
    companion object {
        private const val TAG = "IPMonitorService"
        private const val CHECK_INTERVAL_MS = 30_000L // Check every 30 seconds
        private const val CONNECTION_TIMEOUT = 5000
    }
    
    private val _serverStatus = MutableStateFlow<ServerStatus>(ServerStatus.Unknown)
    val serverStatus: StateFlow<ServerStatus> = _serverStatus
    
    private var monitoringJob: Job? = null
    private var currentServerIp: String? = null
    
    sealed class ServerStatus {
        object Unknown : ServerStatus()
        object Connected : ServerStatus()
        data class Disconnected(val lastIp: String) : ServerStatus()
        data class Reconnected(val oldIp: String, val newIp: String) : ServerStatus()
    }
    
    /**
     * Start monitoring server availability
     */
    fun startMonitoring(serverIp: String, scope: CoroutineScope) {
        // Cancels any earlier loop so only one loop polls at a time.
        stopMonitoring()
        currentServerIp = serverIp
        
        Log.d(TAG, "Starting IP monitoring for: $serverIp")
        
        monitoringJob = scope.launch {
            while (isActive) {
                // The first check runs at once. The 30 s wait starts after the check ends, so scan
                // time lengthens the interval.
                checkServer()
                delay(CHECK_INTERVAL_MS)
            }
        }
    }
    
    /**
     * Stop monitoring
     */
    fun stopMonitoring() {
        monitoringJob?.cancel()
        monitoringJob = null
        Log.d(TAG, "Stopped IP monitoring")
    }
    
    /**
     * Force immediate check
     */
    suspend fun forceCheck() {
        checkServer()
    }
    
    /**
     * Check if server is still at current IP, scan network if needed
     */
    private suspend fun checkServer() = withContext(Dispatchers.IO) {
        // Nothing has been monitored yet, so forceCheck does nothing.
        val ip = currentServerIp ?: return@withContext
        
        // Try current IP first
        if (pingServer(ip, 443)) {
            if (_serverStatus.value !is ServerStatus.Connected) {
                _serverStatus.value = ServerStatus.Connected
            }
            return@withContext
        }
        
        Log.w(TAG, "Server lost at $ip, searching for new IP...")
        // Published before the scan, because the scan can run for minutes: up to 50 probes, each
        // allowed 5 s to connect and 5 s to read. A loop stopped meanwhile publishes nothing more.
        ensureActive()
        _serverStatus.value = ServerStatus.Disconnected(ip)
        
        // Scan network for server (same subnet)
        val newIp = scanForServer(ip)
        
        // If nothing is found, the status stays Disconnected and the old IP is kept, so the next
        // cycle tries it first again.
        ensureActive()
        if (newIp != null && newIp != ip) {
            Log.d(TAG, "Server found at new IP: $newIp")
            // The old IP is read before it is overwritten so Reconnected can carry both addresses.
            val oldIp = currentServerIp!!
            currentServerIp = newIp
            _serverStatus.value = ServerStatus.Reconnected(oldIp, newIp)
        }
    }
    
    /**
     * Ping server to check connectivity
     */
    private fun pingServer(ip: String, port: Int): Boolean {
        return try {
            val connection = URL("https://$ip:$port").openConnection() as HttpURLConnection
            connection.connectTimeout = CONNECTION_TIMEOUT
            connection.readTimeout = CONNECTION_TIMEOUT
            connection.requestMethod = "HEAD"
            // A CA trusted for the app only is trusted here too.
            CertificateInstaller.customSslContext?.let { (connection as HttpsURLConnection).sslSocketFactory = it.socketFactory }
            connection.setRequestProperty("Connection", "close")
            
            val responseCode = try { connection.responseCode } finally { connection.disconnect() }
            
            // Any HTTP answer, including 4xx, means the host is up; only 5xx or an exception
            // counts as unreachable.
            responseCode in 200..499
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * Scan local subnet for server
     */
    private suspend fun scanForServer(oldIp: String): String? {
        // Extract subnet (e.g., 192.168.1 from 192.168.1.7)
        val subnet = oldIp.substringBeforeLast(".")
        
        // Probe hosts .100 to .150
        for (i in 100..150) {
            val testIp = "$subnet.$i"
            if (testIp == oldIp) continue // Already tried
            coroutineContext.ensureActive() // Each probe blocks, so a stopped loop ends here
            
            if (pingServer(testIp, 443)) {
                Log.d(TAG, "Found server at: $testIp")
                return testIp
            }
        }
        
        return null
    }
}
