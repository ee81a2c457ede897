/*
 * Two 52 dp buttons carry a gradient, one as the fill and one as the border. They share one shape
 * and draw their label through ButtonLabel.
 */
package com.example.cartifyoperatorlauncher.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.cartifyoperatorlauncher.ui.theme.Cyan500
import com.example.cartifyoperatorlauncher.ui.theme.Cyan700
import com.example.cartifyoperatorlauncher.ui.theme.Cyan800
import com.example.cartifyoperatorlauncher.ui.theme.Teal400
import com.example.cartifyoperatorlauncher.ui.theme.Teal700

/**
 * Both buttons use this one shape, so a filled and an outlined button side by side match.
 */
private val ButtonShape = RoundedCornerShape(14.dp)

/** A filled button whose container is the gradient, with white text. */
@Composable
fun GradientButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null,
    gradient: Brush = Brush.horizontalGradient(listOf(Cyan700, Cyan800, Teal700))
) {
    // The container is transparent and its content padding is zero, so the Row's gradient fills
    // the whole button, clipped to ButtonShape.
    Button(
        onClick = onClick,
        modifier = modifier.height(52.dp),
        shape = ButtonShape,
        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
        contentPadding = PaddingValues()
    ) {
        // fillMaxSize makes the gradient cover the full button rather than just the label, and the
        // label is centred inside it.
        Row(
            modifier = Modifier.fillMaxSize().background(gradient),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // White is fixed because the gradient stays the same in the light and dark themes.
            ButtonLabel(text, leadingIcon, Color.White)
        }
    }
}

/** An outlined button with a gradient border, in the theme's primary colour. */
@Composable
fun OutlinedGradientButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null
) {
    // Only the border takes the gradient. The label uses the theme's primary colour, which follows
    // light and dark.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(52.dp),
        shape = ButtonShape,
        border = BorderStroke(1.5.dp, Brush.horizontalGradient(listOf(Cyan500, Teal400)))
    ) {
        ButtonLabel(text, leadingIcon, MaterialTheme.colorScheme.primary)
    }
}

/** A button's label: an optional icon before the text, both in color. */
@Composable
internal fun ButtonLabel(text: String, leadingIcon: ImageVector?, color: Color = LocalContentColor.current) {
    // It is called inside a button's RowScope, so the icon, gap and text line up horizontally, and
    // with no icon only the text is drawn. The default colour is the enclosing button's content
    // colour.
    if (leadingIcon != null) {
        // No content description is needed, because the text beside the icon already names the
        // action.
        Icon(leadingIcon, contentDescription = null, modifier = Modifier.size(20.dp), tint = color)
        Spacer(modifier = Modifier.width(8.dp))
    }
    Text(text, color = color, fontWeight = FontWeight.SemiBold)
}
