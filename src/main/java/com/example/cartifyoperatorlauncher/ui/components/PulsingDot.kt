/*
 * One infinite transition drives a progress from 0 to 1, and a graphics layer turns it into growth
 * and fade.
 */
package com.example.cartifyoperatorlauncher.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp

/**
 * A dot that grows to three times its size while it fades out, once every 1.5 seconds.
 */
@Composable
fun PulsingDot(
    color: Color,
    size: Dp,
    modifier: Modifier = Modifier
) {
    val transition = rememberInfiniteTransition(label = "pulse")
    // Progress runs linearly over 1500 ms, then Restart jumps straight back to 0, so each pulse
    // starts small and opaque.
    val progress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(1500, easing = LinearEasing), RepeatMode.Restart),
        label = "pulseProgress"
    )
    // The background comes after graphicsLayer, so the circle is drawn inside the layer and scaled
    // with it.
    Box(
        modifier = modifier
            .size(size)
            .graphicsLayer {
                // A progress of 0.5 gives scale 2 and alpha 0.5, and a progress of 1 gives scale 3
                // and alpha 0. The layer scales drawing only, so the dot keeps its layout size and
                // may draw over its neighbours.
                scaleX = 1f + 2f * progress
                scaleY = 1f + 2f * progress
                alpha = 1f - progress
            }
            .background(color, CircleShape)
    )
}
