/*
 * Checks that NetworkUtils maps RSSI to a signal percent and a quality label at boundary values.
 */
package com.example.cartifyoperatorlauncher

import com.example.cartifyoperatorlauncher.utils.NetworkUtils
import org.junit.Assert.assertEquals
import org.junit.Test

class NetworkUtilsTest {
    @Test
    fun signalPercentAndQualityFollowRssi() {
        val rssis = listOf(-40, -50, -58, -65, -80, -81, -100, -110)
        // The expected percents fit 2 × (rssi + 100) held within 0..100: -58 gives 84, -81 gives
        // 38.
        assertEquals(listOf(100, 100, 84, 70, 40, 38, 0, 0), rssis.map { NetworkUtils.getSignalStrengthPercent(it) })
        assertEquals(
            listOf("Excellent", "Excellent", "Good", "Good", "Fair", "Weak", "Weak", "Weak"),
            rssis.map { NetworkUtils.getSignalQuality(it) }
        )
    }
}
