/*
 * Chooses between two fixed colour schemes by dark mode and hands the choice to MaterialTheme for
 * everything inside content.
 */
package com.example.cartifyoperatorlauncher.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Colours not set here take the Material 3 light defaults, and error is the same red in both
 * schemes.
 */
private val LightColors = lightColorScheme(
    primary = Cyan800,
    secondary = Teal700,
    tertiary = Cyan600,
    background = BackgroundLight,
    surface = SurfaceLight,
    onBackground = TextPrimaryLight,
    onSurface = TextPrimaryLight,
    onSurfaceVariant = TextSecondaryLight,
    error = ErrorRed
)

private val DarkColors = darkColorScheme(
    primary = CyanA400,
    secondary = Teal200,
    tertiary = Cyan300,
    background = BackgroundDark,
    surface = SurfaceDark,
    onBackground = TextPrimaryDark,
    onSurface = TextPrimaryDark,
    onSurfaceVariant = TextSecondaryDark,
    error = ErrorRed
)

@Composable
fun SolvilixTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // darkTheme follows the system setting unless a caller passes a value explicitly.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content = content
    )
}
