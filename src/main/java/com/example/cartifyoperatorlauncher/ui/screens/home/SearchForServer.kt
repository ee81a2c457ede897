/*
 * Runs one server search, writing each phase into the shared state as a fresh copy: reset, network
 * lookup, subnet discovery, then certificate download for a found server.
 */
package com.example.cartifyoperatorlauncher.ui.screens.home

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.cartifyoperatorlauncher.LocalNetwork.ServerDiscovery
import com.example.cartifyoperatorlauncher.utils.CertificateStatus
import com.example.cartifyoperatorlauncher.utils.NetworkUtils
import com.solvilix.local.network.ServerInfo

import kotlinx.coroutines.delay

/**
 * Initiates server discovery on the local network.
 */
suspend fun searchForServer(
    context: Context,
    serverDiscovery: ServerDiscovery,
    downloadCertificate: (ServerInfo) -> Unit,
    state: MutableState<HomeScreenState>
) {
    // Drops the previous server, certificate status and error; networkInfo stays until replaced
    // below.
    state.value = state.value.copy(
        screenState = ScreenState.SEARCHING,
        serverInfo = null,
        certificateStatus = CertificateStatus.NOT_INSTALLED,
        errorMessage = null
    )

    val networkInfo = NetworkUtils.getNetworkInfo(context)
    // Published before the subnet check, so it stays visible when the search stops early.
    state.value = state.value.copy(networkInfo = networkInfo)

    val subnet = networkInfo.subnet
    if (subnet.isNullOrEmpty()) {
        state.value = state.value.copy(
            screenState = ScreenState.SERVER_NOT_FOUND,
            errorMessage = "Could not determine network subnet"
        )
        return
    }

    val serverInfo = serverDiscovery.discoverServer(subnet)

    if (serverInfo != null) {
        state.value = state.value.copy(
            screenState = ScreenState.SERVER_FOUND,
            serverInfo = serverInfo
        )
        // Keeps SERVER_FOUND showing for 800 ms before downloadCertificate runs.
        delay(800)
        downloadCertificate(serverInfo)
    } else {
        // errorMessage stays null from the reset, unlike the subnet failure.
        state.value = state.value.copy(screenState = ScreenState.SERVER_NOT_FOUND)
    }
}
