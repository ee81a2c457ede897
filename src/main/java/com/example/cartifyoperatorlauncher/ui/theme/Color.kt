/*
 * Defines the app's colour palette as top-level Compose Color constants, each built from a
 * 0xAARRGGBB value whose first byte is alpha. Theme and component code import them by name, and
 * the aliases at the end let callers use short semantic names instead.
 */
package com.example.cartifyoperatorlauncher.ui.theme

import androidx.compose.ui.graphics.Color

// ─── Primary accent — bright cyan ─────────────────────────────────────────────
val Cyan50  = Color(0xFFE0F7FA)
val Cyan100 = Color(0xFFB2EBF2)
val Cyan200 = Color(0xFF80DEEA)
val Cyan300 = Color(0xFF4DD0E1)
val Cyan400 = Color(0xFF26C6DA)
val Cyan500 = Color(0xFF00BCD4)   // Main brand cyan
val Cyan600 = Color(0xFF00ACC1)
val Cyan700 = Color(0xFF0097A7)
val Cyan800 = Color(0xFF00838F)
val Cyan900 = Color(0xFF006064)
val CyanA200 = Color(0xFF18FFFF)  // Electric cyan
val CyanA400 = Color(0xFF00E5FF)

// ─── Teal accent ──────────────────────────────────────────────────────────────
val Teal200 = Color(0xFF80CBC4)
val Teal400 = Color(0xFF26A69A)
val Teal700 = Color(0xFF00796B)

// ─── Backgrounds ──────────────────────────────────────────────────────────────
val BackgroundLight = Color(0xFFF0FDFF)
val BackgroundDark  = Color(0xFF0A1929)

val SurfaceLight    = Color(0xFFFFFFFF)
val SurfaceDark     = Color(0xFF112240)

// ─── Glass — translucent white ────────────────────────────────────────────────
val GlassLight      = Color(0x40FFFFFF)
val GlassDark       = Color(0x30FFFFFF)
/**
 * Its alpha byte 0x60 is higher than the 0x40 and 0x30 of the glass fills, so borders stay more
 * visible than the surfaces they outline.
 */
val GlassBorder     = Color(0x60FFFFFF)

// ─── Semantic ─────────────────────────────────────────────────────────────────
val SuccessGreen  = Color(0xFF10B981)
val WarningAmber  = Color(0xFFF59E0B)
val ErrorRed      = Color(0xFFEF4444)
val InfoBlue      = Color(0xFF3B82F6)

// ─── Text ─────────────────────────────────────────────────────────────────────
val TextPrimaryLight   = Color(0xFF1F2937)
val TextSecondaryLight = Color(0xFF6B7280)
val TextMutedLight     = Color(0xFF9CA3AF)

val TextPrimaryDark    = Color(0xFFF9FAFB)
val TextSecondaryDark  = Color(0xFFD1D5DB)
/**
 * Same value as TextMutedLight, so muted text looks alike in both themes.
 */
val TextMutedDark      = Color(0xFF9CA3AF)

// ─── Gradient stops ───────────────────────────────────────────────────────────
val GradientTop    = Color(0xFF4F46E5)
val GradientMid    = Color(0xFF6366F1)
val GradientBottom = Color(0xFF818CF8)

// ─── Accents ──────────────────────────────────────────────────────────────────
val AccentPink      = Color(0xFFEC4899)
val AccentCyan      = Color(0xFF06B6D4)
/**
 * AccentAmber and AccentEmerald hold the same values as WarningAmber and SuccessGreen but are
 * separate constants, so changing one does not change the other.
 */
val AccentAmber     = Color(0xFFF59E0B)
val AccentEmerald   = Color(0xFF10B981)
val AccentViolet    = Color(0xFF8B5CF6)

// ─── Aliases ──────────────────────────────────────────────────────────────────
val Success      = SuccessGreen
val Warning      = WarningAmber
val Error        = ErrorRed
/**
 * The text aliases point only at the light variants, so code using them gets light-theme text
 * colours whatever theme is active.
 */
val TextPrimary  = TextPrimaryLight
val TextSecondary = TextSecondaryLight
val TextMuted    = TextMutedLight
