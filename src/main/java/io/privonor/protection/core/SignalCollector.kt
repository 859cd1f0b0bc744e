package io.privonor.protection.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import io.privonor.protection.CheckConfig
import java.net.NetworkInterface

enum class CollectionStatus {
    NOT_COLLECTED,
    NOTHING_OBSERVED,
    VPN_OBSERVED,
}

/** The signals of one check; null where a signal could not be read. */
class SignalReport(val vpnTransport: Boolean?, val vpnInterfaces: List<String>?) {
    fun status(): CollectionStatus = when {
        vpnTransport == null && vpnInterfaces == null -> CollectionStatus.NOT_COLLECTED
        vpnTransport == true || !vpnInterfaces.isNullOrEmpty() -> CollectionStatus.VPN_OBSERVED
        else -> CollectionStatus.NOTHING_OBSERVED
    }
}

/**
 * Reads the VPN signals: whether the active network runs over a VPN transport, and which network
 * interfaces that are up carry a tunnel's name.
 */
object SignalCollector {
    private val tunnelName = Regex("^(tun|ppp|pptp|ipsec|wg|utun)\\d*")

    fun collect(context: Context, logger: CheckConfig.Logger): SignalReport {
        val transport = try {
            val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
            val network = connectivity.activeNetwork
            network != null && connectivity.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        } catch (e: Exception) {
            logger.log("network capabilities unavailable: $e")
            null
        }
        val interfaces = try {
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .filter { it.isUp && tunnelName.containsMatchIn(it.name) }.map { it.name }
        } catch (e: Exception) {
            logger.log("network interfaces unavailable: $e")
            null
        }
        return SignalReport(transport, interfaces)
    }
}

/** Turns a check's signals into the report that a caller sees. */
class ReportBuilder {
    fun build(report: SignalReport): Map<String, String> = linkedMapOf(
        "status" to report.status().name,
        "vpn_transport" to report.vpnTransport.toString(),
        "vpn_interfaces" to (report.vpnInterfaces?.joinToString(",") ?: "null"),
    )
}
