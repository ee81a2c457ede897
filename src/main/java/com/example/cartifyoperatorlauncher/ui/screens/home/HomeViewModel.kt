/*
 * Keeps all Home screen state in one StateFlow and moves it between searching, found and not-found
 * as a subnet scan and a background IP monitor report results. startDiscovery scans the current
 * WiFi subnet, stores the server it finds and hands that server's IP to the monitor. Later monitor
 * events send the screen back to searching or adopt a new IP. Certificate actions download from
 * the stored server's certificate URL and record their progress in the same state. Discovery needs
 * networkInfo to be filled first, which init does once through checkNetwork.
 */
package com.example.cartifyoperatorlauncher.ui.screens.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.cartifyoperatorlauncher.LocalNetwork.ServerDiscovery
import com.example.cartifyoperatorlauncher.services.IPMonitorService
import com.example.cartifyoperatorlauncher.utils.CertificateInstaller
import com.example.cartifyoperatorlauncher.utils.CertificateResult
import com.example.cartifyoperatorlauncher.utils.CertificateStatus
import com.example.cartifyoperatorlauncher.utils.NetworkUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the Home screen.
 * Manages screen state and business logic.
 */
class HomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Used both for the full subnet scan and for probing a single new IP after the monitor reports
     * a reconnect.
     */
    private val serverDiscovery = ServerDiscovery()
    /**
     * Started only after a successful scan and stopped in onCleared.
     */
    private val ipMonitor = IPMonitorService()

    /**
     * Every change goes through update with copy, so each coroutine applies its change atomically
     * to the latest state instead of overwriting another coroutine's change.
     */
    private val _state = MutableStateFlow(HomeScreenState())
    val state: StateFlow<HomeScreenState> = _state.asStateFlow()

    init {
        // Check initial network state
        checkNetwork()

        // Observe IP monitor status
        viewModelScope.launch {
            // Collection runs in viewModelScope for the ViewModel's lifetime. Statuses are handled
            // one at a time, so the next status waits until onServerReconnected has finished its
            // direct connection attempt.
            ipMonitor.serverStatus.collect { status ->
                when (status) {
                    is IPMonitorService.ServerStatus.Disconnected -> {
                        // Server lost, switch back to searching state
                        onServerLost(status.lastIp)
                    }
                    is IPMonitorService.ServerStatus.Reconnected -> {
                        // New IP found
                        onServerReconnected(status.oldIp, status.newIp)
                    }
                    is IPMonitorService.ServerStatus.Connected -> {
                        // Server answers again at the same IP, which the scan for a new IP skips
                        if (_state.value.screenState == ScreenState.SEARCHING) {
                            // Acts only while SEARCHING. A Connected event arriving in
                            // SERVER_NOT_FOUND or IDLE changes nothing.
                            _state.update { it.copy(screenState = ScreenState.SERVER_FOUND, errorMessage = null) }
                        }
                    }
                    else -> { /* No action needed */ }
                }
            }
        }
    }

    /**
     * Check network connectivity and get network info.
     */
    fun checkNetwork() {
        val app = getApplication<Application>()
        // Read only when called. Init calls it once, so a later network change is not seen until
        // checkNetwork runs again.
        val networkInfo = NetworkUtils.getNetworkInfo(app)
        
        _state.update { it.copy(networkInfo = networkInfo) }
    }

    /**
     * Start server discovery process.
     */
    fun startDiscovery() {
        // With no network info this returns without touching the state, so the screen keeps its
        // current state and message.
        val networkInfo = _state.value.networkInfo ?: return
        
        // A non-WiFi network is rejected before the subnet is checked, and the user gets a visible
        // error.
        if (!networkInfo.isWifi()) {
            _state.update { it.copy(
                screenState = ScreenState.SERVER_NOT_FOUND,
                errorMessage = "Please connect to WiFi"
            )}
            return
        }

        // A missing subnet also returns silently, with no error message set.
        val subnet = networkInfo.subnet ?: return

        // Set before the scan is launched so the UI shows the search at once and any earlier error
        // is cleared.
        _state.update { it.copy(screenState = ScreenState.SEARCHING, errorMessage = null) }

        viewModelScope.launch {
            // Suspends until the scan ends. A null result means no server answered.
            val serverInfo = serverDiscovery.discoverServer(subnet)
            
            // Only a found server starts the monitor, which receives that server's IP and
            // viewModelScope.
            if (serverInfo != null) {
                _state.update { it.copy(
                    serverInfo = serverInfo,
                    screenState = ScreenState.SERVER_FOUND,
                    errorMessage = null
                )}
                
                // Start IP monitoring
                ipMonitor.startMonitoring(serverInfo.ip, viewModelScope)
            } else {
                // Also replaces any earlier errorMessage, including certificate errors.
                _state.update { it.copy(
                    screenState = ScreenState.SERVER_NOT_FOUND,
                    errorMessage = "No server found on network"
                )}
            }
        }
    }

    /**
     * Try to install certificate in app space.
     */
    fun installCertificateForApp() {
        // Needs serverInfo from a successful discovery. Without it this does nothing and the
        // certificate status is unchanged.
        val serverInfo = _state.value.serverInfo ?: return
        
        // Set synchronously so the UI can show progress before the download coroutine runs.
        _state.update { it.copy(certificateStatus = CertificateStatus.DOWNLOADING) }
        
        viewModelScope.launch {
            val result = CertificateInstaller.downloadAndTrustForApp(
                getApplication(),
                serverInfo.getCertUrlComputed()
            )
            
            // Any other result type leaves certificateStatus at DOWNLOADING.
            when (result) {
                is CertificateResult.Success -> {
                    _state.update { it.copy(
                        certificateStatus = CertificateStatus.INSTALLED
                    )}
                    // Certificate installed - app will now trust this server
                }
                is CertificateResult.Error -> {
                    // Shares errorMessage with discovery, so a later discovery update that sets it
                    // to null also removes this message.
                    _state.update { it.copy(
                        certificateStatus = CertificateStatus.ERROR,
                        errorMessage = result.message
                    )}
                }
                else -> {}
            }
        }
    }

    /**
     * Install certificate via system installer.
     */
    fun installCertificateSystem() {
        // Same precondition as the app-space install: it does nothing until a server has been
        // found.
        val serverInfo = _state.value.serverInfo ?: return
        
        _state.update { it.copy(certificateStatus = CertificateStatus.DOWNLOADING) }
        
        viewModelScope.launch {
            val result = CertificateInstaller.downloadAndInstallSystem(
                getApplication(),
                serverInfo.getCertUrlComputed()
            )
            
            // Only opening the installer or an error moves the status away from DOWNLOADING.
            when (result) {
                is CertificateResult.SystemInstallerOpened -> {
                    _state.update { it.copy(
                        certificateStatus = CertificateStatus.SYSTEM_INSTALLER_OPENED
                    )}
                }
                is CertificateResult.Error -> {
                    _state.update { it.copy(
                        certificateStatus = CertificateStatus.ERROR,
                        errorMessage = result.message
                    )}
                }
                else -> {}
            }
        }
    }

    /**
     * Handle server IP loss.
     * Switches the screen back to the searching state.
     */
    private fun onServerLost(lastIp: String) {
        // serverInfo is left unchanged, so certificate actions taken while searching still use the
        // last server's URL.
        _state.update { it.copy(
            screenState = ScreenState.SEARCHING,
            errorMessage = "Server disconnected. Searching for new IP..."
        )}
    }

    /**
     * Handle server reconnection with new IP.
     */
    private suspend fun onServerReconnected(oldIp: String, newIp: String) {
        // Try to connect to new IP
        val serverInfo = serverDiscovery.tryDirectConnection(newIp)
        // If the new IP does not answer, the state stays SEARCHING with the disconnect message,
        // and nothing retries here.
        if (serverInfo != null) {
            _state.update { it.copy(
                serverInfo = serverInfo,
                screenState = ScreenState.SERVER_FOUND,
                errorMessage = null
            )}
            
            // Reinstall certificate if it was in app-space
            if (_state.value.certificateStatus == CertificateStatus.INSTALLED) {
                // Runs after serverInfo has been replaced, so the certificate is fetched from the
                // new server's URL. The status goes INSTALLED, then DOWNLOADING, then the result.
                installCertificateForApp()
            }
        }
    }

    /**
     * Reset certificate status.
     */
    fun resetCertificateStatus() {
        // Also stops the automatic reinstall on reconnect, which happens only when the status is
        // INSTALLED.
        _state.update { it.copy(certificateStatus = CertificateStatus.NOT_INSTALLED) }
    }

    /**
     * Show WebView screen.
     */
    fun showWebView() {
        // Only sets the flag. Whether the WebView is shown is left to the screen observing state.
        _state.update { it.copy(showWebView = true) }
    }

    /**
     * Hide WebView screen.
     */
    fun hideWebView() {
        _state.update { it.copy(showWebView = false) }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the monitor when the ViewModel is destroyed.
        ipMonitor.stopMonitoring()
    }
}
