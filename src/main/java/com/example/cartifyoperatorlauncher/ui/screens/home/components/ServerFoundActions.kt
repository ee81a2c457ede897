/*
 * Renders the two follow-up buttons offered once a server has been found, stacked vertically: a
 * filled gradient button above an outlined one. It keeps no state; each click goes straight to the
 * callback the caller supplied, so the caller decides what opening in the WebView or the browser
 * does. Being an extension on AnimatedVisibilityScope, it can only be called inside such a scope,
 * such as an AnimatedVisibility content block.
 */
package com.example.cartifyoperatorlauncher.ui.screens.home.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import com.example.cartifyoperatorlauncher.ui.components.GradientButton
import com.example.cartifyoperatorlauncher.ui.components.OutlinedGradientButton
import com.example.cartifyoperatorlauncher.ui.theme.Cyan500
import com.example.cartifyoperatorlauncher.ui.theme.Cyan600
import com.example.cartifyoperatorlauncher.ui.theme.Teal400

/**
 * ServerFoundActions — Two CTA buttons shown when a server is found.
 *
 * Layout:
 *   ✅ "Open Solvilix"   → GradientButton  (full-width)
 *   🌐 "Open in Browser" → OutlinedGradientButton (full-width)
 */
@Composable
fun AnimatedVisibilityScope.ServerFoundActions(
    onOpenInWebView: () -> Unit,
    onOpenInBrowser: () -> Unit,
) {
    // The Column wraps its width, but both buttons ask for fillMaxWidth, so they stretch to
    // whatever width the parent allows and the Column takes that width.
    Column(
        modifier = Modifier.padding(top = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Primary: open in in-app WebView
        GradientButton(
            text = "Open Solvilix",
            onClick = onOpenInWebView,
            modifier = Modifier.fillMaxWidth(),
            leadingIcon = Icons.Default.OpenInNew,
            gradient = Brush.horizontalGradient(
                colors = listOf(Cyan500, Cyan600, Teal400)
            )
        )

        // Sets the gap between the primary and secondary buttons; the 16dp top padding applies
        // only once, above the first button.
        Spacer(modifier = Modifier.height(12.dp))

        // Secondary: open in system browser
        OutlinedGradientButton(
            text = "Open in Browser",
            onClick = onOpenInBrowser,
            modifier = Modifier.fillMaxWidth(),
            leadingIcon = Icons.Default.Language,
        )
    }
}
