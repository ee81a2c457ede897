/*
 * Immutable data for one tutorial page: icon, title, description and accent colour.
 */
package com.example.cartifyoperatorlauncher.ui.screens.tutorial

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class TutorialPage(
    val icon: ImageVector,
    val title: String,
    val description: String,
    val color: Color
)
