/*
 * Shows the found server in a card, then the certificate status and the actions that status
 * allows. Trusting for the app, including the retry after an error, goes through onRetryDownload,
 * and a system install goes through onInstallCertSystem. The web view and browser actions appear
 * only once the status is INSTALLED, while Search Again is always available.
 */
package com.example.cartifyoperatorlauncher.ui.screens.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.cartifyoperatorlauncher.ui.components.ButtonLabel
import com.example.cartifyoperatorlauncher.ui.components.GlassCardSmall
import com.example.cartifyoperatorlauncher.ui.screens.home.components.ServerFoundActions
import com.example.cartifyoperatorlauncher.ui.theme.ErrorRed
import com.example.cartifyoperatorlauncher.ui.theme.SuccessGreen
import com.example.cartifyoperatorlauncher.utils.CertificateStatus
import com.solvilix.local.network.ServerInfo

/**
 * The found server and its certificate: trust it for the app (again after an error) or install it
 * through the system; once it is trusted for the app, the server's web app can be opened.
 */
@Composable
fun ServerFoundContent(
    server: ServerInfo?,
    certStatus: CertificateStatus,
    certError: String?,
    onInstallCertSystem: () -> Unit,
    onOpenInWebView: () -> Unit,
    onOpenInBrowser: () -> Unit,
    onSearchAgain: () -> Unit,
    onRetryDownload: () -> Unit
) {
    // The card fills the width, and the status texts and buttons below it are centred.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        GlassCardSmall(modifier = Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.CheckCircle, contentDescription = null, tint = SuccessGreen)
                Spacer(modifier = Modifier.width(8.dp))
                Text("Server Found", color = SuccessGreen, fontWeight = FontWeight.SemiBold)
            }
            // With a null server the card shows only the Server Found heading.
            server?.let {
                Spacer(modifier = Modifier.height(8.dp))
                Text(it.appName, style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.onSurface)
                Text(it.ip, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text("Version ${it.version}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }

        Spacer(modifier = Modifier.height(16.dp))
        Text(
            when (certStatus) {
                CertificateStatus.NOT_INSTALLED -> "Certificate not trusted yet"
                CertificateStatus.DOWNLOADING -> "Downloading certificate..."
                CertificateStatus.INSTALLED -> "Certificate trusted for this app"
                CertificateStatus.SYSTEM_INSTALLER_OPENED -> "Install the certificate from Downloads in the security settings"
                CertificateStatus.ERROR -> "Certificate error"
            },
            style = MaterialTheme.typography.titleSmall,
            color = if (certStatus == CertificateStatus.ERROR) ErrorRed else MaterialTheme.colorScheme.onSurface
        )
        // certError appears only in the ERROR state and only when it is set, so a leftover message
        // stays hidden under any other status.
        if (certStatus == CertificateStatus.ERROR && certError != null) {
            Text(certError, style = MaterialTheme.typography.bodySmall, color = ErrorRed)
        }
        Spacer(modifier = Modifier.height(12.dp))

        // DOWNLOADING shows a spinner and INSTALLED shows no buttons. NOT_INSTALLED,
        // SYSTEM_INSTALLER_OPENED and ERROR all fall to else and offer both actions, so the user
        // can still trust for the app after opening the system installer.
        when (certStatus) {
            CertificateStatus.DOWNLOADING -> CircularProgressIndicator(modifier = Modifier.size(32.dp))
            CertificateStatus.INSTALLED -> {}
            else -> {
                // The same callback serves the first try and the retry, and only the label changes
                // with ERROR.
                Button(onClick = onRetryDownload, modifier = Modifier.fillMaxWidth()) {
                    // ButtonLabel's default colour is this Button's content colour.
                    if (certStatus == CertificateStatus.ERROR) ButtonLabel("Try Again", Icons.Default.Refresh)
                    else ButtonLabel("Trust for App", Icons.Default.Security)
                }
                OutlinedButton(onClick = onInstallCertSystem, modifier = Modifier.fillMaxWidth()) {
                    ButtonLabel("Install in System", Icons.Default.Settings)
                }
            }
        }

        // Animates the open actions in when the status becomes INSTALLED, and out again if the
        // status changes.
        AnimatedVisibility(visible = certStatus == CertificateStatus.INSTALLED) {
            ServerFoundActions(onOpenInWebView = onOpenInWebView, onOpenInBrowser = onOpenInBrowser)
        }

        // This button is shown whatever the certificate status is.
        TextButton(onClick = onSearchAgain) {
            Text("Search Again")
        }
    }
}
