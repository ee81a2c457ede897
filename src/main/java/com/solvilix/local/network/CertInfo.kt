package com.solvilix.local.network

import java.util.Date

/**
 * Certificate information
 */
data class CertInfo(
    val subject: String,
    val issuer: String,
    val validFrom: Date,
    val validTo: Date,
    val serialNumber: String
)
