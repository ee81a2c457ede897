/*
 * Names the four phases HomeViewModel moves the Home screen through while discovering and
 * monitoring a server.
 */
package com.example.cartifyoperatorlauncher.ui.screens.home

/**
 * Screen state enum for managing UI states
 */
enum class ScreenState {
    IDLE,           // Initial state, ready to start discovery
    SEARCHING,      // Searching for server
    SERVER_FOUND,   // Server found, ready to load WebView
    SERVER_NOT_FOUND // Server not found after scan
}
