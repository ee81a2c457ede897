/*
 * Picks between two screens from the HomeViewModel state: the server's web app in a full-screen
 * WebView, or the animated home content whose buttons call the view model. The WebView's client
 * lets a page load past an SSL error only when the trust manager held by CertificateInstaller
 * accepts the server's certificate.
 */
package com.example.cartifyoperatorlauncher

import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.cartifyoperatorlauncher.ui.components.AnimatedBackground
import com.example.cartifyoperatorlauncher.ui.components.SolvilixTopBar
import com.example.cartifyoperatorlauncher.ui.screens.home.HomeScreenBackgroundContent
import com.example.cartifyoperatorlauncher.ui.screens.home.HomeViewModel
import com.example.cartifyoperatorlauncher.utils.CertificateInstaller
import java.security.cert.CertificateException

/**
 * The home screen, driven by HomeViewModel; while the view model's showWebView is set, the server's web
 * app in a WebView instead, which back closes.
 */
@Composable
fun MainScreen(viewModel: HomeViewModel = viewModel()) {
    val state = viewModel.state.collectAsState()
    val context = LocalContext.current
    // This is null while no server is known, which keeps the WebView branch closed even when
    // showWebView is set.
    val appUrl = state.value.serverInfo?.getAppUrlComputed()

    if (state.value.showWebView && appUrl != null) {
        // The handler is registered only while this branch is composed. hideWebView changes the
        // state, and the recomposition brings the home content back.
        BackHandler { viewModel.hideWebView() }
        ServerWebView(url = appUrl, modifier = Modifier.fillMaxSize().systemBarsPadding())
        return
    }

    AnimatedBackground(modifier = Modifier.fillMaxSize()) {
        // AnimatedBackground's content receiver, given a name so the nested Column's content can
        // hand it down.
        val boxScope = this
        Column(modifier = Modifier.fillMaxSize().navigationBarsPadding()) {
            SolvilixTopBar()
            // openInBrowser passes the same app URL to the system as an ACTION_VIEW intent and
            // does nothing while it is null.
            HomeScreenBackgroundContent(
                boxScope = boxScope,
                scrollState = rememberScrollState(),
                state = state,
                searchForServer = viewModel::startDiscovery,
                installCertificateSystem = viewModel::installCertificateSystem,
                openInWebView = viewModel::showWebView,
                openInBrowser = {
                    appUrl?.let { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
                },
                retryDownload = viewModel::installCertificateForApp
            )
        }
    }
}

@Composable
private fun ServerWebView(url: String, modifier: Modifier) {
    // The WebView is built once in factory, which sets the client before loadUrl so that SSL
    // errors on the first load already reach it.
    AndroidView(
        modifier = modifier,
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = TrustedCaWebViewClient()
                loadUrl(url)
            }
        }
    )
}

/** Goes past an SSL error only for a certificate that the CA trusted for the app vouches for. */
internal class TrustedCaWebViewClient : WebViewClient() {
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        val trustManager = CertificateInstaller.customTrustManager
        val certificate = error.certificate.x509Certificate
        // checkServerTrusted runs only when both values exist. It gets a one-certificate chain
        // with the key's algorithm, such as RSA, as the auth type, and it throws
        // CertificateException when the trust manager rejects the certificate.
        val trusted = trustManager != null && certificate != null && try {
            trustManager.checkServerTrusted(arrayOf(certificate), certificate.publicKey.algorithm)
            true
        } catch (e: CertificateException) {
            false
        }
        // Every SSL error ends in proceed or cancel, and a missing trust manager or certificate
        // counts as untrusted.
        if (trusted) handler.proceed() else handler.cancel()
    }
}
