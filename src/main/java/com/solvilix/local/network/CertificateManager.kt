/*
 * Fetches a CA certificate over HTTP into one fixed file under the app's cache directory, checks
 * that it parses as X.509, and then exposes that file to the rest of the app. Every method
 * resolves the same path through getCertificateFile, so a successful downloadCertificate must come
 * first or the info, URI, copy and credential-intent methods return null. Those readers only test
 * that the file exists, while isCertificateDownloaded also requires it to be non-empty. Sharing
 * goes through a FileProvider URI under a package-name-based authority, and the install intents
 * either hand that URI to the credential installer or open the security settings screen.
 */
package com.solvilix.local.network

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CertificateManager(private val context: Context) {
    
    companion object {
        private const val TAG = "CertificateManager"
        private const val CERT_DIR = "certificates"
        private const val CERT_FILE_NAME = "solvilix-ca.crt"
        private const val CERT_MIME_TYPE = "application/x-x509-ca-cert"
        /**
         * Both timeouts are in milliseconds, as HttpURLConnection expects, so connecting and each
         * read wait up to 10 seconds.
         */
        private const val CONNECTION_TIMEOUT = 10000
        private const val READ_TIMEOUT = 10000
    }
    
    /**
     * Created on first access, with mkdirs making the directory if it is missing; it lives in
     * cacheDir, which Android may clear when storage runs low, so the certificate can disappear
     * between calls.
     */
    private val certDir: File by lazy {
        File(context.cacheDir, CERT_DIR).apply { mkdirs() }
    }
    
    /**
     * Only builds the path; the file itself may not exist yet.
     */
    fun getCertificateFile(): File = File(certDir, CERT_FILE_NAME)
    
    /**
     * Download certificate from server
     */
    suspend fun downloadCertificate(certUrl: String): CertificateResult = withContext(Dispatchers.IO) {
        Log.d(TAG, "Downloading certificate from: $certUrl")
        
        var connection: HttpURLConnection? = null
        
        try {
            val url = URL(certUrl)
            // Errors from parsing or opening the URL, such as a malformed address, are caught
            // below and turned into an Error result.
            connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = CONNECTION_TIMEOUT
            connection.readTimeout = READ_TIMEOUT
            connection.requestMethod = "GET"
            
            // Reading responseCode sends the request; any status other than 200, such as 404 or
            // 204, returns Error before the certificate file is touched.
            val responseCode = connection.responseCode
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "HTTP error: $responseCode")
                return@withContext CertificateResult.Error("Server returned error: $responseCode")
            }
            
            val inputStream = connection.inputStream
            val certFile = getCertificateFile()
            
            // This overwrites any earlier certificate before validation, so a failed check below
            // leaves no certificate at all rather than the previous one.
            FileOutputStream(certFile).use { output ->
                inputStream.copyTo(output)
            }
            
            Log.d(TAG, "Certificate downloaded to: ${certFile.absolutePath}")
            
            // Validate it's a real certificate
            if (validateCertificate(certFile)) {
                CertificateResult.Downloaded(certFile)
            } else {
                certFile.delete()
                CertificateResult.Error("Downloaded file is not a valid certificate")
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Download failed", e)
            CertificateResult.Error("Download failed: ${e.message}")
        } finally {
            // Runs on every path, including the early return for a bad HTTP status.
            connection?.disconnect()
        }
    }
    
    /**
     * Validate certificate can be read
     */
    internal fun validateCertificate(file: File): Boolean {
        // Only the first certificate in the stream is parsed, in DER or PEM form as the X.509
        // factory accepts; any failure, including the cast, yields false.
        return try {
            val cf = CertificateFactory.getInstance("X.509")
            FileInputStream(file).use { inputStream ->
                val cert = cf.generateCertificate(inputStream) as X509Certificate
                Log.d(TAG, "Certificate validated: ${cert.subjectDN}")
            }
            // Reaching here only means parsing succeeded; validity dates are not checked, so an
            // expired certificate still passes.
            true
        } catch (e: Exception) {
            Log.e(TAG, "Certificate validation failed", e)
            false
        }
    }
    
    /**
     * Get certificate info
     */
    fun getCertificateInfo(): CertInfo? {
        val certFile = getCertificateFile()
        // Null covers both a missing file and one that cannot be parsed below.
        if (!certFile.exists()) return null
        
        return try {
            val cf = CertificateFactory.getInstance("X.509")
            FileInputStream(certFile).use { inputStream ->
                val cert = cf.generateCertificate(inputStream) as X509Certificate
                // serialNumber holds the BigInteger in decimal, so a serial of hex ff becomes
                // "255".
                CertInfo(
                    subject = cert.subjectDN.name,
                    issuer = cert.issuerDN.name,
                    validFrom = cert.notBefore,
                    validTo = cert.notAfter,
                    serialNumber = cert.serialNumber.toString()
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to read certificate info", e)
            null
        }
    }
    
    /**
     * Open security settings to install certificate manually
     */
    fun getInstallCertificateIntent(): Intent {
        getCertificateFile()
        // The settings intent comes back whether or not a certificate file exists.
        return createSecuritySettingsIntent()
    }
    
    private fun createSecuritySettingsIntent(): Intent {
        return Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS).apply {
            // NEW_TASK lets the intent be started from any Context, including a non-Activity one.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
    
    /**
     * If the FileProvider lookup throws, for example when the authority is not declared or the
     * file lies outside its configured paths, the return inside apply exits the whole function
     * with the settings intent instead.
     */
    private fun createCertificateViewIntent(certFile: File): Intent {
        return Intent(Intent.ACTION_VIEW).apply {
            try {
                val uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    certFile
                )
                setDataAndType(uri, CERT_MIME_TYPE)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to create certificate view intent", e)
                // Fallback to security settings
                return createSecuritySettingsIntent()
            }
        }
    }
    
    /**
     * Create intent for the android.credentials.INSTALL action
     */
    fun getCredentialInstallIntent(): Intent? {
        val certFile = getCertificateFile()
        if (!certFile.exists()) return null
        
        return try {
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                certFile
            )
            
            // Read permission lets the credential installer open the content URI, and the name
            // extra supplies the label shown for the certificate.
            Intent("android.credentials.INSTALL").apply {
                setDataAndType(uri, CERT_MIME_TYPE)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("name", "Solvilix Local CA")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create credential install intent", e)
            // Null covers a FileProvider failure just as it does a missing file.
            null
        }
    }
    
    /**
     * Get the certificate file URI for FileProvider access
     */
    fun getCertificateUri(): Uri? {
        val certFile = getCertificateFile()
        if (!certFile.exists()) return null
        
        return try {
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                certFile
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get certificate URI", e)
            null
        }
    }
    
    /**
     * Check if certificate is downloaded
     */
    fun isCertificateDownloaded(): Boolean = getCertificateFile().exists() && getCertificateFile().length() > 0
    
    /**
     * Delete certificate
     */
    fun deleteCertificate(): Boolean = try {
        // False means either there was no file to delete or deletion failed.
        getCertificateFile().delete()
    } catch (e: Exception) {
        Log.e(TAG, "Failed to delete certificate", e)
        false
    }
    
    /**
     * Copy certificate to Downloads
     */
    fun copyCertificateToDownloads(): File? {
        val certFile = getCertificateFile()
        if (!certFile.exists()) return null
        
        return try {
            // This is the app-specific external Downloads directory, not the shared Downloads
            // folder, and overwrite replaces any earlier copy there.
            val downloadsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            val downloadFile = File(downloadsDir, CERT_FILE_NAME)
            certFile.copyTo(downloadFile, overwrite = true)
            Log.d(TAG, "Certificate copied to: ${downloadFile.absolutePath}")
            downloadFile
        } catch (e: Exception) {
            Log.e(TAG, "Failed to copy certificate", e)
            null
        }
    }
}
