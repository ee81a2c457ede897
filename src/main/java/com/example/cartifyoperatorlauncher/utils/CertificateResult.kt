/*
 * Holds the three outcomes that the certificate download functions return.
 */
package com.example.cartifyoperatorlauncher.utils

sealed class CertificateResult {
    object Success : CertificateResult()
    object SystemInstallerOpened : CertificateResult()
    /**
     * The message is built from either the HTTP status code or the caught exception.
     */
    data class Error(val message: String) : CertificateResult()
}
