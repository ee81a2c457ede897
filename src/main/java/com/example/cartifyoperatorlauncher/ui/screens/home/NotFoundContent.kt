/*
 * The not-found state: a red search-off icon, a message and a Retry button that calls onRetry.
 */
package com.example.cartifyoperatorlauncher.ui.screens.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.runtime.Composable
import com.example.cartifyoperatorlauncher.ui.theme.ErrorRed

/** The search found nothing, or could not run: errorMessage says why when it is known. */
@Composable
fun NotFoundContent(errorMessage: String?, onRetry: () -> Unit) {
    // A null errorMessage shows a general hint to check that the server runs on this Wi-Fi
    // network.
    MessageWithAction(
        icon = Icons.Default.SearchOff,
        iconTint = ErrorRed,
        title = "Server Not Found",
        text = errorMessage ?: "Make sure the Solvilix server runs on this Wi-Fi network.",
        actionText = "Retry",
        actionIcon = Icons.Default.Refresh,
        onAction = onRetry
    )
}
