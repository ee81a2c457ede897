/*
 * States of a server search: found with its details, an error, nothing found, or still searching.
 */
package com.solvilix.local.network

sealed class DiscoveryResult {
    data class Found(val serverInfo: ServerInfo) : DiscoveryResult()
    data class Error(val message: String) : DiscoveryResult()
    object NotFound : DiscoveryResult()
    object Searching : DiscoveryResult()
}
