/*
 * Runs the SDK side of the handshake with the remote service. When the service connects, it moves
 * the state to waiting-two-way, binds the stored stub, sends a "server_connect" request and
 * watches the remote binder for death. The request carries an encrypted app and CP id header plus
 * the messenger binder. Success of that request reports the connection as established. A failed
 * request only reports failure, while binder death or a timeout also clears state, unlinks the
 * death watcher and unbinds the stub before reporting a service-disconnected ApiException.
 * Whatever setConnectionStub last stored is what gets bound on connect, so it should be set before
 * the service comes up.
 */
package com.hihonor.gamecenter.gamesdk.sdk.fallback

import android.os.Bundle
import android.os.IBinder

import com.hihonor.gamecenter.gamesdk.common.framework.ApiRequest
import com.hihonor.gamecenter.gamesdk.common.framework.ConnectionListener
import com.hihonor.gamecenter.gamesdk.common.framework.aidl.CallerBinder
import com.hihonor.gamecenter.gamesdk.common.framework.aidl.SdkMessage
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.common.framework.utils.MessageUtil
import com.hihonor.gamecenter.gamesdk.sdk.AppContextProvider
import com.hihonor.gamecenter.gamesdk.sdk.ChannelProvider
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gamesdk.sdk.service.AbstractConnection
import com.hihonor.gamecenter.gamesdk.sdk.service.ServiceMessenger
import com.hihonor.gamecenter.gamesdk.sdk.utils.DeviceInfo
import com.hihonor.gamecenter.gamesdk.sdk.utils.KeyStoreCipher
import com.hihonor.gamecenter.gamesdk.sdk.utils.SdkSettingsStore

class FcConnection(connectionCallbacks: ConnectionListener) : AbstractConnection(connectionCallbacks) {
    private val logTag = "FCConnection"
    /**
     * Sent inside the connect request body so the service has a binder through which to message
     * back to this connection.
     */
    private val msgBinder = ServiceMessenger(this)
    /**
     * Only read when the server connects; disconnecting binds null but leaves this field holding
     * the old stub.
     */
    private var connectionStub: CallerBinder? = null

    companion object {}

    override fun tag(): String = logTag

    private fun notifyFailed(e: ApiException) {
        SDKLog.i(tag(), "notifyFailed result: $e")
        notifyFailure(e)
    }

    fun setConnectionStub(stub: CallerBinder?) {
        this.connectionStub = stub
    }

    override fun onConnected() {
        onServerConnected()
    }

    private fun onServerConnected() {
        // Skips duplicate or out-of-order connect callbacks that the current state does not allow.
        if (!state().canLaunchConnect()) return
        SDKLog.i(tag(), "server connected")
        // The connection is only half open here; it becomes fully connected when the connect
        // request succeeds.
        state().setWaitingTwoWay()

        bindStub(connectionStub)
        sendConnectRequest()
        // Exceptions from linking, such as the binder already being dead, are only logged, so that
        // case is not reported from here.
        linkDeathRecipient()
    }

    private fun linkDeathRecipient() {
        try {
            service()?.asBinder()?.linkToDeath(deathRecipient, 0)
        } catch (e: Throwable) {
            SDKLog.i(tag(), e.toString())
        }
    }

    private fun sendConnectRequest() {
        // App and CP ids are encrypted before going into the header; a null extra-info value is
        // sent as an empty string.
        val headerBundle = MessageUtil.createSDKHeaderBundle(
            AppContextProvider.sAppContext, KeyStoreCipher.encrypt(SdkSettingsStore.getAppId()),
            KeyStoreCipher.encrypt(SdkSettingsStore.getCpId()), "2.0.19.301", "20019301", SdkSettingsStore.isLandscape(),
            SdkSettingsStore.isDebugMode(), SdkSettingsStore.isFloatEnabled(), SdkSettingsStore.isAutoLogin(),
            SdkSettingsStore.isPrivacyAgreed(), SdkSettingsStore.getGamePackageName(), SdkSettingsStore.getGameVersionName(),
            SdkSettingsStore.getExtraInfo() ?: "", DeviceInfo.info(), false,ChannelProvider.getChannel()
        )
        val binderMsg = Bundle().apply {
            putBinder(SdkMessage.KEY_BODY, msgBinder)
        }

        val msg = SdkMessage("server_connect", headerBundle, binderMsg)

        // A failed connect request reports failure but does not reset the state or unbind the
        // stub.
        val request = ApiRequest(
            msg,
            onSdkFailure = { e ->
                SDKLog.i(tag(), e.message)
                notifyFailed(e)
            },
            onSdkSuccess = { response: MessageStringBean ->
                SDKLog.i(tag(), "both connected,$response")
                notifyConnected()
            }
        )
        sendRequest(request)
    }

    override fun onDisconnected() {
        disconnectAndCleanup()
    }

    private fun disconnectAndCleanup() {
        // The state is marked disconnected first, then the death watcher is removed, then the stub
        // is unbound.
        state().setDisconnected()
        unlinkDeathRecipient()
        bindStub(null)
    }

    private fun unlinkDeathRecipient() {
        try {
            service()?.asBinder()?.unlinkToDeath(deathRecipient, 0)
        } catch (e: Throwable) {
            SDKLog.i(tag(), e.toString())
        }
    }
    private val deathRecipient = IBinder.DeathRecipient {
        SDKLog.i(tag(), "service is dead")
        handleDisconnect("service is dead")
    }

    override fun onTimeout() {
        handleDisconnect("service timeout")
    }

    /**
     * Shared by binder death and timeout, so both report the same disconnected error code and
     * differ only in the message.
     */
    private fun handleDisconnect(message: String) {
        disconnectAndCleanup()
        notifyFailed(
            ApiException.generateApiException(
                ApiException.SERVICE_ERROR_SERVICE_DISCONNECTED,
                message
            )
        )
    }
}
