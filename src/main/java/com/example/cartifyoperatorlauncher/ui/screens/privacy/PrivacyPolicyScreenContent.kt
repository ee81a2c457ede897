/*
 * Four holder classes each expose one composable lambda as a static INSTANCE: the screen's title,
 * a back icon, a body over ColumnScope and a scaffold content over PaddingValues. The last two
 * share the POLICY text.
 */
package com.example.cartifyoperatorlauncher.ui.screens.privacy

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// The content blocks that `ComposableSingletons$PrivacyPolicyScreenKt` wraps as lambda_1 to lambda_4.
// Like `ComposableSingletons$ServerFoundSectionKt`, that object's casts to Function3 fail when it is
// loaded; nothing loads it.

private const val POLICY = "Solvilix Operator talks only to the Solvilix server on your local network. It " +
    "stores the server's CA certificate on this device and sends no data anywhere else."

/** Title of the privacy policy screen. */
internal class `ComposableSingletons$PrivacyPolicyScreenKt$1` {
    companion object {
        @JvmField
        val INSTANCE: Any = @Composable { Text("Privacy Policy") }
    }
}

/** Navigation icon: back. */
internal class `ComposableSingletons$PrivacyPolicyScreenKt$2` {
    companion object {
        /**
         * The back icon has a description so screen readers can announce it, unlike the decorative
         * icons elsewhere.
         */
        @JvmField
        val INSTANCE: Any = @Composable { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
    }
}

/** Body of the policy. */
internal class `ComposableSingletons$PrivacyPolicyScreenKt$3` {
    companion object {
        /**
         * The heading and text stack vertically because the calling Column lays them out, and the
         * lambda adds no container of its own.
         */
        @JvmField
        val INSTANCE: Any = @Composable { _: ColumnScope ->
            Text("Privacy Policy", style = MaterialTheme.typography.titleMedium)
            Text(POLICY, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** Scaffold content: the body, scrolling, inside the scaffold's padding. */
internal class `ComposableSingletons$PrivacyPolicyScreenKt$4` {
    companion object {
        /**
         * The scaffold's padding goes first so the text clears the bars. The 16 dp padding after
         * verticalScroll sits inside the scrolled content and moves with it.
         */
        @JvmField
        val INSTANCE: Any = @Composable { padding: PaddingValues ->
            Column(
                modifier = Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)
            ) {
                // Only the policy text appears here, without the heading that the body block adds.
                Text(POLICY, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
