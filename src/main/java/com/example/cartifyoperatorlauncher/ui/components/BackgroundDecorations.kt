/*
 * Draws an animated decorative backdrop behind caller-supplied content. AnimatedBackground reads
 * the system dark-theme setting and builds a 30-second infinite rotation angle that restarts at 0
 * after 360. It stacks three full-size layers: a vertical gradient, a Canvas that calls
 * drawAnimatedShapes with the theme flag and the current angle, and the content. Each animation
 * frame updates the angle and redraws the Canvas. All shape positions are fractions of the canvas
 * size, so the layout scales with the screen.
 */
package com.example.cartifyoperatorlauncher.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

import com.example.cartifyoperatorlauncher.ui.theme.BackgroundDark
import com.example.cartifyoperatorlauncher.ui.theme.BackgroundLight
import com.example.cartifyoperatorlauncher.ui.theme.Cyan200
import com.example.cartifyoperatorlauncher.ui.theme.Cyan400
import com.example.cartifyoperatorlauncher.ui.theme.Cyan50
import com.example.cartifyoperatorlauncher.ui.theme.Cyan700
import com.example.cartifyoperatorlauncher.ui.theme.Cyan900
import com.example.cartifyoperatorlauncher.ui.theme.CyanA200
import com.example.cartifyoperatorlauncher.ui.theme.Teal200
import com.example.cartifyoperatorlauncher.ui.theme.Teal700

@Composable
fun AnimatedBackground(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    // This is the system setting, not an app theme choice, and it picks the palettes for both the
    // gradient and the shapes.
    val isDarkTheme = isSystemInDarkTheme()
    
    // Create infinite animation for background elements
    val infiniteTransition = rememberInfiniteTransition(label = "background")
    
    // Animate the background rotation slowly
    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 30000,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        ),
        label = "rotation"
    )
    
    // Children are drawn in order, so the content sits on top of the shapes, which sit on top of
    // the gradient. The caller's modifier sizes this outer box, and every layer fills it.
    Box(modifier = modifier) {
        // Animated gradient background
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        colors = if (isDarkTheme) {
                            // The tinted stop is in the middle, so the tint is strongest at half
                            // height and fades to the plain background at the top and bottom.
                            listOf(
                                BackgroundDark,
                                Cyan900.copy(alpha = 0.2f),
                                BackgroundDark
                            )
                        } else {
                            listOf(
                                BackgroundLight,
                                Cyan50.copy(alpha = 0.5f),
                                BackgroundLight
                            )
                        }
                    )
                )
        )
        
        // Animated background shapes
        Canvas(
            modifier = Modifier.fillMaxSize(),
            onDraw = {
                drawAnimatedShapes(isDarkTheme, rotation)
            }
        )
        
        // Content
        Box(modifier = Modifier.fillMaxSize()) {
            // The content runs in the BoxScope of a full-size box, so the caller can align its
            // children within the whole area.
            content()
        }
    }
}

/**
 * The rotation is in degrees. The two corner circles are centred outside the canvas, for example
 * at (1.1w, -0.1h), so only part of each shows. Each gradient shares its circle's centre and
 * radius, so it reaches transparent at the rim.
 */
private fun DrawScope.drawAnimatedShapes(isDarkTheme: Boolean, rotation: Float) {
    // Each of the three roles has one colour for dark mode and one for light mode.
    val primaryColor = if (isDarkTheme) CyanA200 else Cyan400
    val secondaryColor = if (isDarkTheme) Cyan700 else Cyan200
    val accentColor = if (isDarkTheme) Teal700 else Teal200
    
    // Draw large circle in top-right
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(
                primaryColor.copy(alpha = 0.15f),
                primaryColor.copy(alpha = 0.02f),
                Color.Transparent
            ),
            center = Offset(size.width * 1.1f, size.height * -0.1f),
            radius = size.width * 0.7f
        ),
        radius = size.width * 0.7f,
        center = Offset(size.width * 1.1f, size.height * -0.1f)
    )
    
    // Draw large circle in bottom-left
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(
                secondaryColor.copy(alpha = 0.2f),
                secondaryColor.copy(alpha = 0.05f),
                Color.Transparent
            ),
            center = Offset(size.width * -0.2f, size.height * 1.1f),
            radius = size.width * 0.6f
        ),
        radius = size.width * 0.6f,
        center = Offset(size.width * -0.2f, size.height * 1.1f)
    )
    
    // Draw spinning hexagon-like pattern
    val orbitRadiusX = size.width * 0.35f
    // The six shapes travel an ellipse 0.35w wide and 0.2h tall, centred at (0.5w, 0.3h).
    val orbitRadiusY = size.height * 0.2f
    
    // Draw a pattern of small shapes orbiting
    for (i in 0 until 6) {
        // The shapes are spaced 60 degrees apart. For example, rotation 30 with i = 2 gives 150
        // degrees, which is then converted to radians for cos and sin.
        val angle = (rotation + (i * 60)) * (Math.PI / 180.0)
        val x = size.width * 0.5f + (orbitRadiusX * cos(angle)).toFloat()
        val y = size.height * 0.3f + (orbitRadiusY * sin(angle)).toFloat()
        
        // Later shapes are fainter and larger. At i = 0 the alpha is 0.08 and the radius 40dp. At
        // i = 5 the alpha is 0.03 and the radius 40 + 75 = 115dp.
        drawCircle(
            color = accentColor.copy(alpha = 0.08f - (i * 0.01f)),
            radius = 40.dp.toPx() + i * 15.dp.toPx(),
            center = Offset(x, y)
        )
    }
    
    // Draw small dots scattered around
    for (i in 0 until 8) {
        // The dots move at half speed, covering 180 degrees per cycle. When the angle restarts,
        // each dot jumps 180 degrees, onto a slot held by another dot, so the set looks the same.
        val angle = (rotation * 0.5f + (i * 45)) * (Math.PI / 180.0)
        val x = size.width * 0.5f + ((size.width * 0.4f) * cos(angle)).toFloat()
        // Both radii come from the width: 0.4w across and 0.12w vertically. For a width of 1000,
        // that is 400 by 120, centred at 0.6h.
        val y = size.height * 0.6f + ((size.width * 0.4f * 0.3f) * sin(angle)).toFloat()
        
        drawCircle(
            color = primaryColor.copy(alpha = 0.1f),
            radius = 8.dp.toPx(),
            center = Offset(x, y)
        )
    }
}
