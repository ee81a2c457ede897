/*
 * Marks the certificate as downloading in the home screen state, then asks CertificateInstaller to
 * fetch it from the server's computed certificate URL and pass it to the system installer. The
 * returned CertificateResult is then mapped back into certificateStatus and errorMessage.
 */
package com.example.cartifyoperatorlauncher.ui.screens.home

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.cartifyoperatorlauncher.utils.CertificateInstaller
import com.example.cartifyoperatorlauncher.utils.CertificateResult
import com.example.cartifyoperatorlauncher.utils.CertificateStatus
import com.solvilix.local.network.ServerInfo

/**
 * Downloads the certificate and opens Android's credential installer.
 */
private suspend fun installCertificateSystem(
    context: Context,
    server: ServerInfo,
    state: MutableState<HomeScreenState>
) {
    // Set before the suspending call so the UI shows progress while the download runs.
    state.value = state.value.copy(
        certificateStatus = CertificateStatus.DOWNLOADING
    )

    val result = CertificateInstaller.downloadAndInstallSystem(
        context = context,
        certUrl = server.getCertUrlComputed()
    )

    // A Success result leaves the status at DOWNLOADING, because only the other two results write
    // a new status.
    when (result) {
        is CertificateResult.SystemInstallerOpened -> {
            state.value = state.value.copy(
                certificateStatus = CertificateStatus.SYSTEM_INSTALLER_OPENED
            )
        }
        is CertificateResult.Error -> {
            // The message is stored with ERROR so ServerFoundContent can show it as certError.
            state.value = state.value.copy(
                certificateStatus = CertificateStatus.ERROR,
                errorMessage = result.message
            )
        }
        is CertificateResult.Success -> {
            // No state change for this result.
        }
    }
}
