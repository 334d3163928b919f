/*
 * Offers static helpers callable from Java: an in-process broadcast sender that skips calls
 * lacking a context or action, the app's package name, and the device's Wi-Fi IPv4 address built
 * from the packed integer that WifiManager reports.
 */
package com.quatatec.screensync

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.util.Locale

open class CommonUtils {
    companion object {
        private const val TAG = "CommonUtils"

        @JvmStatic
        fun sendLocalBroadcast(mContext: Context?, action: String?, bundle: Bundle?) {
            Log.d("AAAAAA", "mContext = $mContext, action = $action")
            // A null context, or a null or empty action, sends nothing, and the caller gets no
            // error either way.
            if (mContext != null && !TextUtils.isEmpty(action)) {
                val intent = Intent(action)
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                Log.d("AAAAAA", "sendLocalBroadcast")
                // LocalBroadcastManager delivers only to receivers registered with it in this same
                // process.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)
            }
        }

        @JvmStatic
        fun getPackageName(context: Context): String {
            return context.packageName
        }

        @JvmStatic
        fun getWifiAddress(context: Context): String? {
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            return if (wifiInfo != null) {
                val ipAddress = wifiInfo.ipAddress
                String.format(
                    Locale.ENGLISH,
                    "%d.%d.%d.%d",
                    ipAddress and 0xff,
                    ipAddress shr 8 and 0xff,
                    ipAddress shr 16 and 0xff,
                    ipAddress shr 24 and 0xff
                )
            } else {
                Log.e(TAG, "getWifiAddress error")
                null
            }
        }
    }
}
