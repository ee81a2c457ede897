/*
 * Calls the library's DiscoveryService, CertificateManager and ServerInfo, and the app's
 * CertificateInstaller, directly, with a SolvilixServer at Device.IP serving the stub.dir folder.
 * Tests set Device's network before building a service and start a server only when a call must
 * reach one; stopServer stops it afterwards. Results are sealed types, so casting to the expected
 * case fails the test when a call returns another.
 */
package com.solvilix.local.network

import Device
import SolvilixServer
import android.provider.Settings
import com.example.cartifyoperatorlauncher.utils.CertificateInstaller
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.example.cartifyoperatorlauncher.utils.CertificateResult as AppCertificateResult

/** The library's public calls, and the app's saved certificate, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val stubDir = Path.of(System.getProperty("stub.dir"))
    /**
     * The URL the library should build from the discovery reply's ip and cert_port, and where the
     * server serves ca.crt.
     */
    private val certUrl = "http://${Device.IP}:${SolvilixServer.CERT_PORT}/ca.crt"
    /**
     * Stays null in tests that never start one.
     */
    private var server: SolvilixServer? = null

    @After
    fun stopServer() {
        server?.stop()
    }

    private fun startServer() {
        server = SolvilixServer(Device.IP, stubDir).start()
    }

    @Test
    fun discoveryServiceFindsServerOnWifi() = runBlocking {
        Device.onWifi()
        startServer()
        val service = DiscoveryService(context)
        assertTrue(service.isConnectedToWifi())
        assertEquals(Device.IP, service.getDeviceIpAddress())

        val found = (service.discoverServer() as DiscoveryResult.Found).serverInfo
        assertEquals(SolvilixServer.NAME, found.appName)
        assertEquals(SolvilixServer.VERSION, found.version)
        // The reply carries no URLs, so these come from the ip and ports: the certificate over
        // http on 8443, the app over https with 443 left out.
        assertEquals(certUrl, found.getCertUrlComputed())
        assertEquals("https://${Device.IP}", found.getAppUrlComputed())

        val direct = service.tryDirectConnection(Device.IP) as DiscoveryResult.Found
        // Reaching the server by its known address must give the same ip.
        assertEquals(Device.IP, direct.serverInfo.ip)
    }

    @Test
    fun discoveryServiceWithoutServerOrWifi() = runBlocking {
        Device.onWifi()
        // Wi-Fi without a server gives NotFound, while being off Wi-Fi gives an Error with this
        // message.
        assertEquals(DiscoveryResult.NotFound, DiscoveryService(context).discoverServer())
        Device.onMobileData()
        assertEquals(DiscoveryResult.Error("Not connected to WiFi"), DiscoveryService(context).discoverServer())
    }

    @Test
    fun certificateManagerDownloadsAndHandsOnCertificate() = runBlocking {
        startServer()
        val manager = CertificateManager(context)
        val file = (manager.downloadCertificate(certUrl) as CertificateResult.Downloaded).file
        assertTrue(manager.isCertificateDownloaded())

        val info = manager.getCertificateInfo()!!
        // Subject equals issuer because keytool's -genkeypair makes the CA self-signed.
        assertEquals("CN=Solvilix Stand-in CA", info.subject)
        assertEquals(info.subject, info.issuer)
        assertTrue(info.validTo.after(info.validFrom))
        assertTrue(info.serialNumber.isNotEmpty())

        assertEquals(Settings.ACTION_SECURITY_SETTINGS, manager.getInstallCertificateIntent().action)
        val uri = manager.getCertificateUri()!!
        // Served through the app's FileProvider, named after the package, under its certificates
        // path.
        assertEquals("content://${context.packageName}.fileprovider/certificates/solvilix-ca.crt", uri.toString())
        val install = manager.getCredentialInstallIntent()!!
        assertEquals("android.credentials.INSTALL", install.action)
        assertEquals(uri, install.data)
        // The Downloads copy must match the downloaded file byte for byte.
        assertArrayEquals(file.readBytes(), manager.copyCertificateToDownloads()!!.readBytes())

        assertTrue(manager.deleteCertificate())
        assertFalse(manager.isCertificateDownloaded())
        // With the file deleted there is nothing to hand the installer, so the intent is null.
        assertEquals(null, manager.getCredentialInstallIntent())
    }

    @Test
    fun certificateManagerRejectsErrorsAndNonCertificates() = runBlocking {
        startServer()
        val manager = CertificateManager(context)
        // A path the server lacks gets 404, which is passed on in the message.
        assertEquals(
            CertificateResult.Error("Server returned error: 404"),
            manager.downloadCertificate("http://${Device.IP}:${SolvilixServer.CERT_PORT}/missing.crt")
        )
        // The server's web page is no certificate.
        assertEquals(
            CertificateResult.Error("Downloaded file is not a valid certificate"),
            manager.downloadCertificate("https://${Device.IP}/")
        )
        // Neither failure may leave a certificate file behind.
        assertFalse(manager.getCertificateFile().exists())
    }

    @Test
    fun serverInfoComputesUrls() {
        // Port 443 is left out of the app URL and other ports are appended; an explicit appUrl or
        // certUrl is returned unchanged.
        assertEquals("https://127.0.0.5", ServerInfo("127.0.0.5").getAppUrlComputed())
        assertEquals("https://127.0.0.5:8080", ServerInfo("127.0.0.5", appPort = 8080).getAppUrlComputed())
        assertEquals("http://127.0.0.5:9000/ca.crt", ServerInfo("127.0.0.5", certPort = 9000).getCertUrlComputed())
        assertEquals("https://app.local/", ServerInfo("127.0.0.5", appUrl = "https://app.local/").getAppUrlComputed())
        assertEquals("http://app.local/ca", ServerInfo("127.0.0.5", certUrl = "http://app.local/ca").getCertUrlComputed())
    }

    @Test
    fun certificateInstallerKeepsCertificateSavedForApp() = runBlocking {
        // False at first, because Robolectric gives each test fresh app storage.
        assertFalse(CertificateInstaller.loadSavedCertificate(context))
        startServer()
        assertEquals(AppCertificateResult.Success, CertificateInstaller.downloadAndTrustForApp(context, certUrl))
        assertTrue(CertificateInstaller.isCertificateSaved(context))
        val saved = File(CertificateInstaller.getCertificateFilePath(context))
        // The saved file holds exactly the CA served from stub.dir.
        assertArrayEquals(Files.readAllBytes(stubDir.resolve("ca.crt")), saved.readBytes())

        assertTrue(CertificateInstaller.loadSavedCertificate(context))
        // The loaded trust manager must accept that CA as an issuer.
        val issuers = CertificateInstaller.customTrustManager!!.acceptedIssuers.map { it.subjectX500Principal.name }
        assertTrue("CN=Solvilix Stand-in CA" in issuers)
    }
}
