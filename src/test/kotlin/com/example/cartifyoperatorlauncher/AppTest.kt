/*
 * Runs MainActivity under Robolectric and drives its Compose screen by button text, checking each
 * user-facing job against SolvilixServer instances started on loopback. Each test sets Device's
 * network in launch before the activity starts and starts any server it needs first. It then
 * clicks texts and polls with waitFor until the expected text shows. Every server and test shares
 * the folder named by stub.dir, so the ca.crt the app downloads is that folder's CA unless a test
 * swaps it. Servers and the scenario live in fields so tearDown can stop and close whatever a test
 * left running.
 */
package com.example.cartifyoperatorlauncher

import Device
import SolvilixServer
import android.content.Intent
import android.net.http.SslError
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.example.cartifyoperatorlauncher.services.IPMonitorService
import com.example.cartifyoperatorlauncher.utils.CertificateInstaller
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's jobs, each from MainActivity on the device stand-in against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Empty because ActivityScenario, not the rule, starts MainActivity; the rule only finds and
     * clicks nodes in whatever Compose content that activity shows.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Path.of throws when the stub.dir property is unset, so without it every test fails at
     * construction; SolvilixServer keeps its CA, trust store and per-address key stores in this
     * folder and reuses them across starts.
     */
    private val stubDir = Path.of(System.getProperty("stub.dir"))
    /**
     * A getter, so each read gives the Application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every started server is added here; tests that play a lost server take it out with
     * removeAt(0) before stopping it, so tearDown stops each one at most once.
     */
    private val servers = mutableListOf<SolvilixServer>()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun tearDown() {
        // Null when a test never calls launch, and then there is nothing to close.
        scenario?.close()
        servers.forEach { it.stop() }
    }

    /**
     * Starts a server at ip, Device.IP unless given, and records it; two servers at one address
     * can't both bind its HTTP and HTTPS ports, so tests stop the old one before starting another
     * there.
     */
    private fun startServer(ip: String = Device.IP) = SolvilixServer(ip, stubDir).start().also { servers += it }

    private fun launch(onWifi: Boolean = true) {
        if (onWifi) Device.onWifi() else Device.onMobileData()
        // lifecycle keeps the first Application in a static factory; Robolectric makes one per test.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * onNodeWithText needs exactly one node whose whole text matches; performScrollTo brings a
     * button below the fold into view before the click.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Polls for up to 20 seconds and runs step before each check, so a test can move the main
     * looper's clock forward; a timeout fails the test. The text must match a whole node's text,
     * so searchAndFind waits for "Version 2.4.1", built from VERSION.
     */
    private fun waitFor(text: String, step: () -> Unit = {}) = compose.waitUntil(20_000) {
        step()
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Starts the server before launching so the first search can find it; the version line shows
     * the server's reply reached the screen.
     */
    private fun searchAndFind() {
        startServer()
        launch()
        click("Search for Server")
        waitFor("Version ${SolvilixServer.VERSION}")
    }

    /**
     * Needs a found server on screen, so it follows searchAndFind.
     */
    private fun trustForApp() {
        click("Trust for App")
        waitFor("Certificate trusted for this app")
    }

    @Test
    fun launchShowsHomeScreenWithNetworkStatus() {
        launch()
        compose.onNodeWithText("Solvilix Operator").assertExists()
        compose.onNodeWithText(Device.SSID).assertExists()
        compose.onNodeWithText(Device.IP).assertExists()
        // Device reports RSSI -55, which the screen labels Excellent.
        compose.onNodeWithText("Excellent").assertExists()
        compose.onNodeWithText("Search for Server").assertExists()
        // substring = true, because this phrase sits inside a longer sentence.
        compose.onNodeWithText("works on your local network only", substring = true).assertExists()
    }

    @Test
    fun searchFindsServerAndSearchAgainSearches() {
        searchAndFind()
        compose.onNodeWithText(SolvilixServer.NAME).assertExists()
        // The device's address in the status card, and the server's.
        compose.onAllNodesWithText(Device.IP).assertCountEquals(2)
        // With the only server stopped, the second search must come up empty.
        servers.removeAt(0).stop()
        click("Search Again")
        waitFor("Server Not Found")
    }

    @Test
    fun searchWithoutServerShowsNotFoundAndRetrySearchesAgain() {
        // No server runs yet, so the first search fails; the server started next is what Retry
        // must find.
        launch()
        click("Search for Server")
        waitFor("Server Not Found")
        compose.onNodeWithText("No server found on network").assertExists()
        startServer()
        click("Retry")
        waitFor(SolvilixServer.NAME)
    }

    @Test
    fun searchOnMobileDataAsksForWifi() {
        launch(onWifi = false)
        compose.onNodeWithText("Mobile Data").assertExists()
        click("Search for Server")
        waitFor("Please connect to WiFi")
    }

    @Test
    fun trustForAppSavesAndTrustsCertificate() {
        searchAndFind()
        trustForApp()
        // Checks both the saved file and the SSL context built from it.
        assertTrue(CertificateInstaller.isCertificateSaved(app))
        assertNotNull(CertificateInstaller.customSslContext)
    }

    @Test
    fun trustForAppShowsErrorsAndTryAgainWorks() {
        // ca.crt is the file the server hands out at /ca.crt; its bytes are kept so they can be
        // put back.
        val ca = stubDir.resolve("ca.crt")
        val pem = Files.readAllBytes(ca)
        searchAndFind()
        try {
            // With the file gone, the server answers 404, shown as "Server returned 404".
            Files.delete(ca)
            click("Trust for App")
            waitFor("Server returned 404")
            // A file that exists but parses as no certificate gives the load failure instead.
            Files.write(ca, "not a certificate".toByteArray())
            click("Try Again")
            waitFor("Failed to load certificate")
        } finally {
            // Put back even if a wait times out, since the folder is shared and later tests and
            // servers need the real CA.
            Files.write(ca, pem)
        }
        // With the real CA back, Try Again must succeed.
        click("Try Again")
        waitFor("Certificate trusted for this app")
    }

    @Test
    fun installThroughSystemOpensSecuritySettings() {
        searchAndFind()
        click("Install in System")
        waitFor("Install the certificate from Downloads in the security settings")
        // The next activity start Robolectric recorded must be the security settings screen.
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(app).nextStartedActivity.action)
        // The settings install a CA from a file the user picks, which the app's own storage can't offer.
        assertArrayEquals(Files.readAllBytes(stubDir.resolve("ca.crt")), File(Device.downloads, "solvilix-ca.crt").readBytes())
    }

    @Test
    fun opensWebAppInWebViewAndBrowser() {
        searchAndFind()
        trustForApp()
        click("Open in Browser")
        lateinit var browser: Intent
        // The browser's ACTION_VIEW intent is read from the activity's shadow.
        scenario!!.onActivity { browser = shadowOf(it).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // No port in the URL, since APP_PORT is 443, the https default.
        assertEquals("https://${Device.IP}", browser.dataString)

        click("Open Solvilix")
        // Lets the WebView screen compose before the view tree is searched.
        compose.waitForIdle()
        scenario!!.onActivity { activity ->
            val webView = findWebView(activity.window.decorView)
            assertEquals("https://${Device.IP}", shadowOf(webView).lastLoadedUrl)
            // Back returns to the home screen, whose Open Solvilix button the wait then finds.
            activity.onBackPressedDispatcher.onBackPressed()
        }
        waitFor("Open Solvilix")
    }

    @Test
    fun webViewGoesPastSslErrorOnlyForCertificateTrustedForApp() {
        searchAndFind()
        trustForApp()
        // A new empty folder, so the server started there makes a CA of its own.
        val otherDir = Files.createTempDirectory("other-server")
        // A server of another CA: its keys are made at its start.
        servers.removeAt(0).stop()
        // Stopped at once, since only the key stores its start writes are needed.
        SolvilixServer(Device.IP, otherDir).start().stop()
        // Hands the client one SSL error per folder, each carrying that folder's server
        // certificate, and records whether the handler was told to proceed or cancel.
        val outcomes = listOf(stubDir, otherDir).map { dir ->
            var outcome = ""
            val handler = object : SslErrorHandler() {
                override fun proceed() { outcome = "proceed" }
                override fun cancel() { outcome = "cancel" }
            }
            // The first certificate is signed by the CA that trustForApp saved, the second by the
            // other folder's CA.
            TrustedCaWebViewClient().onReceivedSslError(WebView(app), handler, SslError(SslError.SSL_UNTRUSTED, serverCertificate(dir)))
            outcome
        }
        assertEquals(listOf("proceed", "cancel"), outcomes)
    }

    @Test
    fun followsServerToItsNewAddress() {
        searchAndFind()
        trustForApp()
        // Each poll of waitFor moves the main looper's clock 30 seconds, so delayed work posted
        // there runs without real waiting.
        val nextCheck = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)) }
        servers.removeAt(0).stop()
        waitFor("Server disconnected. Searching for new IP...", nextCheck)
        // Back at the same address, which the scan skips.
        startServer()
        waitFor("Server Found", nextCheck)
        servers.removeAt(0).stop()
        waitFor("Server disconnected. Searching for new IP...", nextCheck)
        // A new address in Device's 127.0.0 subnet, with a certificate from the same CA; the
        // screen must move to it and show the trust message again.
        startServer("127.0.0.120")
        waitFor("127.0.0.120", nextCheck)
        waitFor("Certificate trusted for this app")
    }

    @Test
    fun stoppedMonitorPublishesNothingFromTheScanItWasIn() = runBlocking {
        // A server at .120 gives the scan something to find past the held address, so anything
        // published after the stop would change the status.
        startServer("127.0.0.120")
        val monitor = IPMonitorService()
        val scope = CoroutineScope(Dispatchers.IO)
        // A host at .100 that holds the scan's probe until the monitor is stopped.
        ServerSocket(443, 1, InetAddress.getByName("127.0.0.100")).use { host ->
            monitor.startMonitoring("127.0.0.7", scope)
            // accept returns once the probe connects, and the monitor is stopped while that
            // connection is still held open.
            host.accept().use { monitor.stopMonitoring() }
            // Waits for every coroutine launched in this scope, so the status read next is final.
            scope.coroutineContext.job.children.toList().forEach { it.join() }
        }
        // Still Disconnected for the address the monitor started from, so nothing found after the
        // stop was published.
        assertEquals(IPMonitorService.ServerStatus.Disconnected("127.0.0.7"), monitor.serverStatus.value)
    }

    /**
     * Depth-first search of the view tree; gives null when no WebView is shown.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Reads the key store that makeKeys writes for Device.IP in dir, with the password and alias
     * that code uses; its certificate is signed by that folder's CA.
     */
    private fun serverCertificate(dir: Path): X509Certificate {
        val keyStore = KeyStore.getInstance("PKCS12")
        Files.newInputStream(dir.resolve("server-${Device.IP}.p12")).use { keyStore.load(it, "changeit".toCharArray()) }
        return keyStore.getCertificate("server") as X509Certificate
    }
}
