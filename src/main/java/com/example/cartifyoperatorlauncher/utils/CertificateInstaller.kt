/*
 * Downloads a CA certificate from a given URL into the app's private files directory, then either
 * builds app-wide TLS trust from it or copies it to shared Downloads and opens the security
 * settings so the user can install it. Both download paths write the same file, so
 * loadSavedCertificate later re-reads whichever was fetched last. The app-trust path parses that
 * file, merges it with the platform's default trusted issuers in an in-memory keystore, and
 * publishes the resulting trust manager and SSL context through two read-only properties. A
 * preference flag records a successful app-trust load, and it counts only while the file still
 * exists. Downloads run on the IO dispatcher and report their outcome as a CertificateResult
 * instead of throwing.
 */
package com.example.cartifyoperatorlauncher.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CertificateInstaller {
    
    private const val TAG = "CertificateInstaller"
    private const val CERT_PREFS = "cert_prefs"
    private const val KEY_CERT_SAVED = "cert_saved"
    private const val CERT_FILE_NAME = "solvilix-ca.crt"
    
    /**
     * Null until loadAndTrustCertificate succeeds, and each later success replaces it, so readers
     * get the current value only after a load or download has returned.
     */
    var customSslContext: SSLContext? = null
        private set
    
    var customTrustManager: X509TrustManager? = null
        private set
    
    private fun getCertFile(context: Context): File {
        return File(context.filesDir, CERT_FILE_NAME)
    }
    
    /**
     * True only when the flag is set and the file is on disk, so a flag left over after the file
     * was deleted yields false.
     */
    fun isCertificateSaved(context: Context): Boolean {
        return context.getSharedPreferences(CERT_PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_CERT_SAVED, false) && getCertFile(context).exists()
    }
    
    private fun markCertificateSaved(context: Context) {
        context.getSharedPreferences(CERT_PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_CERT_SAVED, true).apply()
    }
    
    /**
     * Success means the file was stored, the trust manager and context were rebuilt, and the flag
     * was set. Any exception, including a malformed URL, is caught and returned as an Error
     * carrying its message.
     */
    suspend fun downloadAndTrustForApp(context: Context, certUrl: String): CertificateResult {
        return withContext(Dispatchers.IO) {
            try {
                Log.d(TAG, "Downloading certificate from: $certUrl")
                
                val url = URL(certUrl)
                val connection = url.openConnection() as HttpURLConnection
                // Both timeouts are in milliseconds, so a connect or a stalled read fails after 10
                // seconds.
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                
                // Only status 200 is accepted; any other code, such as 404, returns an Error
                // naming that code after closing the connection.
                if (connection.responseCode != 200) {
                    return@withContext CertificateResult.Error("Server returned ${connection.responseCode}").also { connection.disconnect() }
                }
                
                val certFile = getCertFile(context)
                // Overwrites any earlier file of the same name, so the last download wins for both
                // this path and loadSavedCertificate.
                connection.inputStream.use { input ->
                    FileOutputStream(certFile).use { output ->
                        input.copyTo(output)
                    }
                }
                
                Log.d(TAG, "Certificate downloaded to: ${certFile.absolutePath}")
                
                // A file that is saved but fails to parse stays on disk; only the flag is
                // withheld.
                val loaded = loadAndTrustCertificate(certFile)
                if (loaded) {
                    markCertificateSaved(context)
                    CertificateResult.Success
                } else {
                    CertificateResult.Error("Failed to load certificate")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Download failed", e)
                CertificateResult.Error("Download failed: ${e.message}")
            }
        }
    }
    
    /**
     * Rebuilds trust from the stored file without the network; it checks only that the file
     * exists, not the saved flag.
     */
    fun loadSavedCertificate(context: Context): Boolean {
        val certFile = getCertFile(context)
        if (!certFile.exists()) {
            return false
        }
        return loadAndTrustCertificate(certFile)
    }
    
    /**
     * Returns false instead of throwing on any parse or keystore error; an error before the
     * properties are assigned leaves their previous values in place.
     */
    private fun loadAndTrustCertificate(certFile: File): Boolean {
        return try {
            val certFactory = CertificateFactory.getInstance("X.509")
            val certificate = FileInputStream(certFile).use { 
                // generateCertificate reads one certificate from the stream, so only the first
                // certificate in the file is used.
                certFactory.generateCertificate(it) as X509Certificate 
            }
            
            Log.d(TAG, "Certificate loaded: ${certificate.subjectDN}")
            
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
                // Loading with null creates an empty keystore, so it holds only the entries added
                // here.
                load(null, null)
                setCertificateEntry("solvilix-ca", certificate)
            }
            
            // Copy the system's trusted issuers into the keystore so they stay trusted alongside the custom CA
            val tmf = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm()
            )
            // A null keystore makes the factory use the platform's default trusted CAs.
            tmf.init(null as KeyStore?)
            val defaultTm = tmf.trustManagers
                .filterIsInstance<X509TrustManager>()
                .firstOrNull()
            
            defaultTm?.acceptedIssuers?.forEach { cert ->
                try {
                    // The alias is the subject name cut to 50 characters, so issuers sharing those
                    // characters overwrite each other; an entry that fails to store is skipped
                    // silently.
                    keyStore.setCertificateEntry(cert.subjectDN.name.take(50), cert)
                } catch (e: Exception) {}
            }
            
            val tmf2 = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm()
            )
            // This second factory trusts exactly the keystore contents: the custom CA plus the
            // copied issuers.
            tmf2.init(keyStore)
            
            // first() throws if no X509 trust manager exists, and the catch turns that into false.
            val customTm = tmf2.trustManagers.filterIsInstance<X509TrustManager>().first()
            customTrustManager = customTm
            
            val sslContext = SSLContext.getInstance("TLS")
            customSslContext = sslContext
            // No key managers or random source are given, so the context presents no client
            // certificate and uses the default randomness.
            sslContext.init(null, arrayOf<TrustManager>(customTm), null)
            
            Log.d(TAG, "Certificate trusted for app")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to load certificate", e)
            false
        }
    }
    
    /**
     * Unlike downloadAndTrustForApp, this neither loads the certificate into app trust nor sets
     * the saved flag; SystemInstallerOpened only means the settings screen was started.
     */
    suspend fun downloadAndInstallSystem(context: Context, certUrl: String): CertificateResult {
        return withContext(Dispatchers.IO) {
            try {
                val url = URL(certUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                
                if (connection.responseCode != 200) {
                    return@withContext CertificateResult.Error("Server returned ${connection.responseCode}").also { connection.disconnect() }
                }
                
                val certFile = getCertFile(context)
                connection.inputStream.use { input ->
                    FileOutputStream(certFile).use { output ->
                        input.copyTo(output)
                    }
                }
                
                // The security settings install a CA only from a file the user picks there, and files
                // under the app's own storage can't be picked, so a copy goes to the shared Downloads.
                val download = ContentValues().apply { put(MediaStore.Downloads.DISPLAY_NAME, CERT_FILE_NAME) }
                // insert returns null when the Downloads collection can't take the entry, and that
                // becomes an IOException and therefore an Error result.
                val downloadUri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, download)
                    ?: throw IOException("Downloads are not available")
                context.contentResolver.openOutputStream(downloadUri)!!.use { output ->
                    FileInputStream(certFile).use { it.copyTo(output) }
                }
                
                // The activity is started on the main thread while the download work stays on IO.
                withContext(Dispatchers.Main) {
                    openSystemInstaller(context, certFile)
                }
                
                CertificateResult.SystemInstallerOpened
            } catch (e: Exception) {
                Log.e(TAG, "System install failed", e)
                CertificateResult.Error("Installation failed: ${e.message}")
            }
        }
    }
    
    private fun openSystemInstaller(context: Context, certFile: File) {
        try {
            val intent = Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS).apply {
                // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the settings
                // screen.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to open installer", e)
            val intent = Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
    
    /**
     * Returns the path even when no file has been downloaded yet.
     */
    fun getCertificateFilePath(context: Context): String {
        return getCertFile(context).absolutePath
    }
}
