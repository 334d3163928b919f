package com.galmelix.yiyunasst.yiyunasst

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build

/**
 * Wi-Fi helpers of the app channel: the current SSID, joining a network by name and password, and
 * binding the process to the Wi-Fi network.
 */
object WifiUtils2 {

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    private fun wifiManager(context: Context) =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    private fun connectivityManager(context: Context) =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * The SSID of the current connection, without the quotes the platform puts around it; "" when
     * the platform doesn't know it (no network joined, or no location access).
     */
    fun getWifiSSID(context: Context): String {
        @Suppress("DEPRECATION")
        val ssid = wifiManager(context).connectionInfo?.ssid ?: return ""
        if (ssid == WifiManager.UNKNOWN_SSID) return ""
        return ssid.removeSurrounding("\"")
    }

    /**
     * Asks the platform to join the network: a network request with a Wi-Fi specifier from
     * Android 10 on, an added and enabled configuration before. [callback] gets true once the
     * network is available (from Android 10 on, the process is bound to it first), false when the
     * request fails or the network is unavailable.
     */
    fun connectWifiApByNameAndPwd(context: Context, ssid: String, password: String, callback: (Boolean) -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val cm = connectivityManager(context)
            try {
                val specifier = WifiNetworkSpecifier.Builder().setSsid(ssid)
                if (password.isNotEmpty()) {
                    specifier.setWpa2Passphrase(password)
                }
                val request = NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier.build())
                    .build()
                // The request is kept while its network is in use; a new connect replaces it.
                networkCallback?.let { cm.unregisterNetworkCallback(it) }
                val requestCallback = object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        // A requested network never becomes the default one, so it is bound here.
                        bindNetwork(context, network)
                        callback(true)
                    }

                    override fun onUnavailable() {
                        // The platform drops a request it reports unavailable.
                        if (networkCallback === this) networkCallback = null
                        callback(false)
                    }
                }
                networkCallback = requestCallback
                cm.requestNetwork(request, requestCallback)
            } catch (e: RuntimeException) {
                networkCallback = null
                callback(false)
            }
        } else {
            val wm = wifiManager(context)
            @Suppress("DEPRECATION")
            val config = WifiConfiguration().apply {
                SSID = "\"" + ssid + "\""
                if (password.isEmpty()) {
                    allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                } else {
                    preSharedKey = "\"" + password + "\""
                }
            }
            @Suppress("DEPRECATION")
            val netId = wm.addNetwork(config)
            @Suppress("DEPRECATION")
            callback(netId != -1 && wm.enableNetwork(netId, true))
        }
    }

    /**
     * The network whose transport is Wi-Fi, or null when there is none.
     */
    fun getNetwork(context: Context): Network? {
        val cm = connectivityManager(context)
        @Suppress("DEPRECATION")
        return cm.allNetworks.firstOrNull {
            cm.getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
        }
    }

    fun bindNetwork(context: Context, network: Network): Boolean {
        return connectivityManager(context).bindProcessToNetwork(network)
    }
}
