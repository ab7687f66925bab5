/*
 * Wraps a client's caller binder as a service connection and tells the client when it is
 * disconnected. Construction stores the caller and links a death recipient. If the binder dies, or
 * linking fails, the connection status is marked disconnected and nothing is sent. Both
 * onDisconnect and disconnectByClient send a "client_disconnect" core message carrying a flag.
 * Only a successful reply unlinks the recipient and marks the status disconnected; failure or
 * cancellation is reported to the callback as a disconnect failure.
 */
package com.hihonor.gamecenter.fallback.core.service

import android.os.IBinder
import com.hihonor.gamecenter.fallback.core.App
import com.hihonor.gamecenter.gamesdk.common.framework.ApiRequest
import com.hihonor.gamecenter.gamesdk.common.framework.BaseServiceConnection
import com.hihonor.gamecenter.gamesdk.common.framework.aidl.CallerBinder
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.DisconnectBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.common.framework.utils.MessageUtil
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

class FallbackServiceConnection(
    private val callback: ServiceCallback,
    caller: CallerBinder
) : BaseServiceConnection(callback) {

    private val tag = "FSConnection"

    /**
     * The client binder is gone, so the status is only changed locally; no disconnect message is
     * attempted.
     */
    private val deathRecipient = IBinder.DeathRecipient {
        SDKLog.i(tag, "client binder is dead")
        getConnectionStatus().setDisconnected()
    }

    init {
        // Must run before linkDeathRecipient, which reads the caller through getCaller().
        setCaller(caller)
        // watch for the client binder dying
        linkDeathRecipient()
    }

    override fun getTag(): String {
        return tag
    }

    private fun linkDeathRecipient() {
        // linkToDeath throws if the binder is already dead; that case is treated the same as a
        // death notification.
        runCatching {
            getCaller()?.asBinder()?.linkToDeath(deathRecipient, 0)
        }.onFailure {
            SDKLog.i(tag, it.toString())
            getConnectionStatus().setDisconnected()
        }
    }

    private fun unlinkDeathRecipient() {
        // Flags 0 match those used when linking, so the same registration is removed.
        getCaller()?.asBinder()?.unlinkToDeath(deathRecipient, 0)
    }

    private fun disconnectLocally() {
        unlinkDeathRecipient()
        getConnectionStatus().setDisconnected()
    }

    override fun onConnect() {
        SDKLog.d(tag, "do connect")
    }

    override fun onDisconnect() {
        // onDisconnect sends false, while disconnectByClient sends true; otherwise the two paths
        // are identical.
        sendDisconnect(false)
    }

    fun disconnectByClient() {
        sendDisconnect(true)
    }

    private fun sendDisconnect(bLocalAction: Boolean) {
        sendRequest(
            ApiRequest<DisconnectBean, MessageStringBean>(
                MessageUtil.createCoreMessage(
                    App.getContext(),
                    "client_disconnect",
                    DisconnectBean(bLocalAction)
                ),
                {
                    SDKLog.d(tag, "notify disconnect failed:$it")
                    // The death recipient stays linked and the status is unchanged here.
                    callback.onDisconnectFailed(it)
                },
                {
                    SDKLog.d(tag, "notify disconnect canceled")
                    // A cancellation reaches the callback as an internal-error ApiException with
                    // the message "canceled".
                    callback.onDisconnectFailed(
                        ApiException.generateApiException(
                            ApiException.SERVICE_ERROR_INTERNAL_ERROR,
                            "canceled"
                        )
                    )
                },
                {
                    SDKLog.d(tag, "notify disconnect success")
                    callback.onDisconnectSuccess()
                    // The callback is notified before the local teardown.
                    disconnectLocally()
                })
        )
    }

}
