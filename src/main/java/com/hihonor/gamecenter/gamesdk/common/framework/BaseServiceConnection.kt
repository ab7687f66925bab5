/*
 * Calls go in this order: setCaller, then connect, then sendRequest as often as needed, then
 * unbind. connect reports to the ConnectionListener. It reports failure when no caller was set;
 * otherwise it marks the status connected, runs the subclass's onConnect hook and then calls
 * onConnected. sendRequest checks both the caller and the status and, when either is missing,
 * answers the request itself with a failure, so no request is dropped without an answer before it
 * is sent.
 */
package com.hihonor.gamecenter.gamesdk.common.framework

import com.hihonor.gamecenter.gamesdk.common.framework.aidl.CallerBinder
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.utils.logger.Logger

/**
 * The core's side of one link to an SDK: it holds the SDK's [CallerBinder] (the caller) and sends
 * `client_*` requests through it while connected.
 */
abstract class BaseServiceConnection(private val listener: ConnectionListener) {

    /**
     * The volatile flag lets a status set on one thread be seen by the binder and pool threads
     * that read it.
     */
    class ConnectionStatus {
        @Volatile
        private var connected = false

        fun isConnected(): Boolean = connected

        fun setConnected() {
            connected = true
        }

        fun setDisconnected() {
            connected = false
        }
    }

    private val status = ConnectionStatus()

    /**
     * Volatile for the same reason; sendRequest copies it to a local first, so a concurrent
     * setCaller(null) cannot change it between the null check and the call.
     */
    @Volatile
    private var caller: CallerBinder? = null

    abstract fun getTag(): String

    protected open fun onConnect() {}

    protected open fun onDisconnect() {}

    fun getConnectionStatus(): ConnectionStatus = status

    fun setCaller(caller: CallerBinder?) {
        this.caller = caller
    }

    fun getCaller(): CallerBinder? = caller

    /**
     * Returns the same value as getCaller under a second name.
     */
    fun getService(): CallerBinder? = caller

    /**
     * Marks the link up once the SDK's binder is known.
     */
    fun connect() {
        if (caller == null) {
            listener.onConnectionFailed(
                ApiException.generateApiException(ApiException.SERVICE_ERROR_BIND_SERVICE)
            )
            return
        }
        status.setConnected()
        onConnect()
        listener.onConnected()
    }

    /**
     * Ends the link: the subclass tells the SDK (onDisconnect) while it is still connected.
     */
    fun unbind() {
        if (status.isConnected()) {
            onDisconnect()
        } else {
            Logger.i(getTag(), "unbind: not connected")
        }
    }

    /**
     * Sends [request] to the SDK; without a live caller it fails with SERVICE_DISCONNECTED.
     */
    fun sendRequest(request: ApiRequest<*>) {
        val service = caller
        if (service == null || !status.isConnected()) {
            Logger.i(getTag(), "${request.message.action} not sent: disconnected")
            request.onFailure(
                ApiException.generateApiException(ApiException.SERVICE_ERROR_SERVICE_DISCONNECTED)
            )
            return
        }
        service.call(request.message, request)
    }
}
