package com.example.cartifyoperatorlauncher.ui.screens.home

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.cartifyoperatorlauncher.ui.screens.home.components.NetworkStatusSection

/**
 * HomeScreenBackgroundContent: This function builds the main background layout for the home screen.
 * It allows the screen to scroll if the content is too long, and it organizes the network status bar at the top.
 * Inside it, the screen changes what it shows in the center depending on whether it is waiting for a search,
 * actively searching, or if a server was found or not found.
 * Finally, it adds some extra space and places a simple footer at the bottom.
 */
@Composable
@Suppress("UNUSED_PARAMETER")
internal fun HomeScreenBackgroundContent(
    boxScope: BoxScope,
    scrollState: ScrollState,
    state: State<HomeScreenState>,
    searchForServer: () -> Unit,
    installCertificateSystem: () -> Unit,
    openInWebView: () -> Unit,
    openInBrowser: () -> Unit,
    retryDownload: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(16.dp))

        // Network Status
        state.value.networkInfo?.let { NetworkStatusSection(networkInfo = it) }

        // The 0.5 and 1 weights split the leftover height 1:2 around the main content, so it sits
        // above the vertical middle.
        Spacer(modifier = Modifier.weight(0.5f))

        // Main content — cambia según el estado
        AnimatedContent(
            targetState = state.value.screenState,
            transitionSpec = {
                fadeIn(tween(300)) + scaleIn(initialScale = 0.92f) togetherWith
                fadeOut(tween(200))
            },
            label = "content"
        ) { screenState ->
            when (screenState) {
                // Transitions are keyed only on screenState, so changes to the server, certificate
                // or error fields within one screen state update in place. An outgoing branch
                // stays composed through its 200 ms fade and reads state.value live, so it shows
                // the newest fields.
                ScreenState.IDLE -> IdleContent(
                    onSearchClick = searchForServer
                )
                ScreenState.SEARCHING -> SearchingContent(message = state.value.errorMessage)
                // Searching again here reuses the same searchForServer callback as the idle and
                // not-found screens.
                ScreenState.SERVER_FOUND -> ServerFoundContent(
                    server = state.value.serverInfo,
                    certStatus = state.value.certificateStatus,
                    certError = state.value.errorMessage,
                    onInstallCertSystem = installCertificateSystem,
                    onOpenInWebView = openInWebView,
                    onOpenInBrowser = openInBrowser,
                    onSearchAgain = searchForServer,
                    onRetryDownload = retryDownload
                )
                ScreenState.SERVER_NOT_FOUND -> NotFoundContent(
                    errorMessage = state.value.errorMessage,
                    onRetry = searchForServer
                )
            }
        }

        Spacer(modifier = Modifier.weight(1f))

        // Footer info
        FooterInfo()
        Spacer(modifier = Modifier.height(24.dp))
    }
}
