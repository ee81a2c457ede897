/*
 * Shows a spinner and a fixed heading while the search runs, with an optional extra line below
 * them.
 */
package com.example.cartifyoperatorlauncher.ui.screens.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** Shown while the search runs; message says why, e.g. that the server was lost. */
@Composable
fun SearchingContent(message: String? = null) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // No progress value is given, so the indicator spins continuously for as long as it is
        // shown.
        CircularProgressIndicator(modifier = Modifier.size(56.dp), color = MaterialTheme.colorScheme.primary)
        Spacer(modifier = Modifier.height(24.dp))
        // The heading stays the same whatever message says.
        Text(
            "Searching for Solvilix server...",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface
        )
        // A null message adds neither the 8 dp gap nor the text, so no empty space is left below
        // the heading.
        message?.let {
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                it,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
        }
    }
}
