/*
 * Names stages of fetching and installing a certificate, with no logic.
 */
package com.example.cartifyoperatorlauncher.utils

enum class CertificateStatus {
    NOT_INSTALLED,
    DOWNLOADING,
    INSTALLED,
    SYSTEM_INSTALLER_OPENED,
    ERROR
}
