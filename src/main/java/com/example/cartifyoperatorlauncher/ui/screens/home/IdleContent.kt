/*
 * The idle state as a MessageWithAction whose button starts the server search through
 * onSearchClick.
 */
package com.example.cartifyoperatorlauncher.ui.screens.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Router
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/** The first screen: what the app does and the search action. */
@Composable
fun IdleContent(onSearchClick: () -> Unit) {
    // The icon takes the theme's primary colour, unlike the fixed red of the not-found state.
    MessageWithAction(
        icon = Icons.Default.Router,
        iconTint = MaterialTheme.colorScheme.primary,
        title = "Find your Solvilix server",
        text = "Searches this Wi-Fi network for the server, then trusts its certificate and opens its web app.",
        actionText = "Search for Server",
        actionIcon = Icons.Default.Search,
        onAction = onSearchClick
    )
}
