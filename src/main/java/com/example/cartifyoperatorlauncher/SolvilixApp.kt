package com.example.cartifyoperatorlauncher

import androidx.compose.runtime.Composable
import com.example.cartifyoperatorlauncher.ui.theme.SolvilixTheme

@Composable
fun SolvilixApp() {
    // MainScreen is nested inside SolvilixTheme so it picks up that theme.
    SolvilixTheme {
        MainScreen()
    }
}
