/*
 * Wraps its content in a rounded, translucent, bordered Column, with one 16 dp shape shared by the
 * clip and the border.
 */
package com.example.cartifyoperatorlauncher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.example.cartifyoperatorlauncher.ui.theme.GlassBorder

/**
 * A compact translucent card: the surface colour at 80 % over the backdrop, with a light border.
 */
@Composable
fun GlassCardSmall(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    val shape = RoundedCornerShape(16.dp)
    // The clip comes before the background so the fill is rounded, and the padding comes last so
    // the content sits 16 dp inside the border.
    Column(
        modifier = modifier
            .clip(shape)
            .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.8f))
            .border(1.dp, GlassBorder, shape)
            .padding(16.dp),
        content = content
    )
}
