/*
 * Renders a home-screen card that summarizes the device's network connection from a NetworkInfo
 * snapshot. NetworkStatusSection sorts the connection into three tiers: WiFi first, then any other
 * connection, then none. It uses that same order to pick the color, icon and title. The color
 * animates whenever the tier changes. For WiFi only, it adds a pulsing dot and a
 * SignalStrengthBadge, which turns the raw signal strength into a quality label and a percent
 * through NetworkUtils.
 */
package com.example.cartifyoperatorlauncher.ui.screens.home.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SignalCellular4Bar
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.cartifyoperatorlauncher.ui.components.GlassCardSmall
import com.example.cartifyoperatorlauncher.ui.components.PulsingDot
import com.example.cartifyoperatorlauncher.ui.theme.ErrorRed
import com.example.cartifyoperatorlauncher.ui.theme.SuccessGreen
import com.example.cartifyoperatorlauncher.ui.theme.WarningAmber
import com.example.cartifyoperatorlauncher.utils.NetworkInfo
import com.example.cartifyoperatorlauncher.utils.NetworkUtils

@Composable
fun NetworkStatusSection(
    networkInfo: NetworkInfo,
    modifier: Modifier = Modifier
) {
    // animateColorAsState keeps the current color across recompositions and animates toward the
    // new target, so a drop from WiFi to mobile fades green to amber instead of jumping.
    val statusColor by animateColorAsState(
        targetValue = when {
            // WiFi is tested before isConnected, so a WiFi link gets green even if isConnected
            // also returns true for it. The icon and title branches use the same order and must
            // stay in step with this one.
            networkInfo.isWifi() -> SuccessGreen
            networkInfo.isConnected() -> WarningAmber
            else -> ErrorRed
        },
        label = "statusColor"
    )
    
    GlassCardSmall(
        modifier = modifier.fillMaxWidth()
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Status indicator with pulse
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(statusColor.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                // Box draws later children on top, so the dot sits behind the icon, both centered
                // in the 40dp circle.
                if (networkInfo.isWifi()) {
                    PulsingDot(
                        color = statusColor,
                        size = 10.dp
                    )
                }
                
                // Icon
                Icon(
                    imageVector = when {
                        networkInfo.isWifi() -> Icons.Default.Wifi
                        networkInfo.isConnected() -> Icons.Default.SignalCellular4Bar
                        else -> Icons.Default.WifiOff
                    },
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = statusColor
                )
            }
            
            Spacer(modifier = Modifier.width(16.dp))
            
            // weight(1f) takes all width left after the circle and spacer, which pushes the signal
            // badge to the right edge.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                // Network name
                Text(
                    text = when {
                        // A WiFi link with a null ssid still gets a title, the generic fallback.
                        networkInfo.isWifi() -> networkInfo.ssid ?: "WiFi Connected"
                        networkInfo.isConnected() -> "Mobile Data"
                        else -> "No Connection"
                    },
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold
                )
                
                // The IP line and its 2dp gap appear only when ipAddress is non-null, so no empty
                // row is reserved otherwise.
                networkInfo.ipAddress?.let { ipAddress ->
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        text = ipAddress,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            
            // Signal strength
            if (networkInfo.isWifi()) {
                // signalStrength is read only in this WiFi branch, so no badge is shown for mobile
                // or offline states.
                SignalStrengthBadge(signalStrength = networkInfo.signalStrength)
            }
        }
    }
}

@Composable
private fun SignalStrengthBadge(
    signalStrength: Int,
    modifier: Modifier = Modifier
) {
    // The label comes from getSignalQuality, but the color below comes from the percent, so the
    // two are separate mappings of the same raw value.
    val quality = NetworkUtils.getSignalQuality(signalStrength)
    val percent = NetworkUtils.getSignalStrengthPercent(signalStrength)
    val color = when {
        // Both thresholds are inclusive: 70 and 85 give green, 40 and 55 give amber, and 39 gives
        // red.
        percent >= 70 -> SuccessGreen
        percent >= 40 -> WarningAmber
        else -> ErrorRed
    }
    
    // Uses the same 0.15 alpha tint as the status circle, so the badge background matches its own
    // text color.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(color.copy(alpha = 0.15f))
            .padding(horizontal = 10.dp, vertical = 6.dp)
    ) {
        Text(
            text = quality,
            color = color,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Medium
        )
    }
}
