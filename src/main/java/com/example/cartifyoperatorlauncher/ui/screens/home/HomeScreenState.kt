/*
 * Immutable home screen snapshot, replaced whole via copy as the search progresses.
 */
package com.example.cartifyoperatorlauncher.ui.screens.home

import com.example.cartifyoperatorlauncher.utils.CertificateStatus
import com.example.cartifyoperatorlauncher.utils.NetworkInfo
import com.solvilix.local.network.ServerInfo

/**
 * Defaults describe an idle screen: nothing found, no certificate installed, no error.
 */
data class HomeScreenState(
    val screenState: ScreenState = ScreenState.IDLE,
    val networkInfo: NetworkInfo? = null,
    val serverInfo: ServerInfo? = null,
    val certificateStatus: CertificateStatus = CertificateStatus.NOT_INSTALLED,
    val errorMessage: String? = null,
    val showWebView: Boolean = false
)
