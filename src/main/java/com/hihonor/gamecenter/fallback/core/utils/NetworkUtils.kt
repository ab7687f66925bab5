/*
 * Both members forward: instance returns the object itself, and isNetworkAvailable calls
 * NetworkStatus.isAvailable.
 */
package com.hihonor.gamecenter.fallback.core.utils

object NetworkUtils {

    val instance: NetworkUtils
        get() = this

    fun isNetworkAvailable(): Boolean = NetworkStatus.isAvailable()
}
