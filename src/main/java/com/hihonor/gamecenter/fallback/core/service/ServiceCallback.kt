/*
 * Adapts ConnectionListener to the session's callbacks. A connection failure is forwarded to
 * onConnectFailed, and a confirmed disconnect becomes onDisconnected unless an implementer
 * overrides onDisconnectSuccess.
 */
package com.hihonor.gamecenter.fallback.core.service

import com.hihonor.gamecenter.gamesdk.common.framework.ConnectionListener
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException

/**
 * What a session hears from its connection to the SDK: connected, not connected, disconnected,
 * and whether the disconnect notice reached the SDK.
 */
interface ServiceCallback : ConnectionListener {

    fun onConnectFailed(apiException: ApiException)

    fun onDisconnected()

    fun onDisconnectFailed(apiException: ApiException)

    /**
     * The SDK confirmed the disconnect, so the link is down.
     */
    fun onDisconnectSuccess() {
        onDisconnected()
    }

    override fun onConnectionFailed(apiException: ApiException) {
        onConnectFailed(apiException)
    }
}
