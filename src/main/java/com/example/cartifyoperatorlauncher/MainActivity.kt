/*
 * Entry activity hosting SolvilixApp as edge-to-edge Compose content.
 */
package com.example.cartifyoperatorlauncher

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        // Content is drawn behind the system bars, so composables must apply insets themselves.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            SolvilixApp()
        }
    }
}
