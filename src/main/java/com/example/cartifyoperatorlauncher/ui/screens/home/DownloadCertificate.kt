package com.example.cartifyoperatorlauncher.ui.screens.home

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.cartifyoperatorlauncher.utils.CertificateInstaller
import com.example.cartifyoperatorlauncher.utils.CertificateResult
import com.example.cartifyoperatorlauncher.utils.CertificateStatus
import com.solvilix.local.network.ServerInfo

/**
 * Downloads the certificate of a discovered server and trusts it for this app,
 * updating the certificate status in the screen state.
 */
private suspend fun downloadCertificate(
    context: Context,
    server: ServerInfo,
    state: MutableState<HomeScreenState>
) {
    // This is set before the suspend call so the screen shows progress while the download runs.
    state.value = state.value.copy(
        certificateStatus = CertificateStatus.DOWNLOADING
    )

    val result = CertificateInstaller.downloadAndTrustForApp(
        context = context,
        certUrl = server.getCertUrlComputed()
    )

    when (result) {
        is CertificateResult.Success -> {
            // This copies from state.value as read after the download, so fields changed meanwhile
            // are kept. A Success leaves any earlier errorMessage unchanged.
            state.value = state.value.copy(
                certificateStatus = CertificateStatus.INSTALLED
            )
        }
        is CertificateResult.Error -> {
            state.value = state.value.copy(
                certificateStatus = CertificateStatus.ERROR,
                errorMessage = result.message
            )
        }
        is CertificateResult.SystemInstallerOpened -> {
            // No state change for this result.
        }
    }
}
