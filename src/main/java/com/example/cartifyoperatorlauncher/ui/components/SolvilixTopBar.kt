/*
 * Shows a centred Material 3 app bar titled "Solvilix Operator", with the caller's modifier
 * applied to the bar.
 */
package com.example.cartifyoperatorlauncher.ui.components

import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Centered top bar with a transparent container
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SolvilixTopBar(
    modifier: Modifier = Modifier
) {
    // The title is a fixed string in titleLarge style. The transparent container lets whatever is
    // drawn behind the bar show through.
    CenterAlignedTopAppBar(
        title = { 
            Text(
                "Solvilix Operator",
                style = MaterialTheme.typography.titleLarge
            )
        },
        modifier = modifier,
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = Color.Transparent
        )
    )
}
