/*
 * A single muted, centred line of small text saying the app works only on the local network.
 */
package com.example.cartifyoperatorlauncher.ui.screens.home

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import com.example.cartifyoperatorlauncher.ui.theme.TextMuted

@Composable
fun FooterInfo() {
    // TextAlign.Center centres wrapped lines within the Text's width.
    Text(
        "Solvilix Operator · works on your local network only",
        style = MaterialTheme.typography.bodySmall,
        color = TextMuted,
        textAlign = TextAlign.Center
    )
}
