/*
 * Reports connectivity from the system ConnectivityManager, checking network capabilities first
 * and the deprecated NetworkInfo second.
 */
package com.hihonor.gamecenter.fallback.core.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.hihonor.gamecenter.fallback.core.App

object NetworkStatus {

    /**
     * True when the active network has internet capability or reports itself connected.
     */
    fun isAvailable(): Boolean {
        // Without a ConnectivityManager the answer is false rather than an exception.
        val cm = App.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        // activeNetwork or its capabilities may be null when no network is up; that case drops
        // through to the older check.
        val caps = cm.activeNetwork?.let { cm.getNetworkCapabilities(it) }
        if (caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return true
        }
        // A connected legacy NetworkInfo still counts when the capability check did not pass.
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }
}
