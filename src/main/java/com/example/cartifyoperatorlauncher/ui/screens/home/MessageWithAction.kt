/*
 * Lays out one message screen as a centred column: a 72 dp icon, a headline, centred body text and
 * a full-width gradient button that calls onAction.
 */
package com.example.cartifyoperatorlauncher.ui.screens.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.cartifyoperatorlauncher.ui.components.GradientButton

/** An icon, a title, a line of text and one action: the idle and the not-found screens. */
@Composable
internal fun MessageWithAction(
    icon: ImageVector,
    iconTint: Color,
    title: String,
    text: String,
    actionText: String,
    actionIcon: ImageVector,
    onAction: () -> Unit
) {
    // Children are centred horizontally, and the full-width button makes the column as wide as its
    // parent allows.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The icon has no description because the title carries the meaning.
        Icon(icon, contentDescription = null, modifier = Modifier.size(72.dp), tint = iconTint)
        // The gaps are 16 dp between icon and title and 8 dp between title and text, widening to
        // 24 dp before the button.
        Spacer(modifier = Modifier.height(16.dp))
        Text(title, style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.onSurface)
        Spacer(modifier = Modifier.height(8.dp))
        // The body text is centred so that wrapped lines stay under the centred title.
        Text(
            text,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(24.dp))
        GradientButton(text = actionText, onClick = onAction, modifier = Modifier.fillMaxWidth(), leadingIcon = actionIcon)
    }
}
