/*
 * Outcome of certificate work: a downloaded file, a bare success, or an error message.
 */
package com.solvilix.local.network

import java.io.File

sealed class CertificateResult {
    data class Downloaded(val file: File) : CertificateResult()
    object Success : CertificateResult()
    data class Error(val message: String) : CertificateResult()
}
