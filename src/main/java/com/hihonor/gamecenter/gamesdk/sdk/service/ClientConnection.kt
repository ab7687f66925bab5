/*
 * Binds the game-center service by action and package and wraps the returned binder as a
 * CallerBinder. It then sends "server_connect" with the SDK header and its own ServiceMessenger,
 * and the answer either moves the base class to connected or fails it. A binder of the wrong kind,
 * a service disconnect, binder death and timeout all go through handleDisconnect: cleanup drops
 * the death link, the stub and the binding, then the requests fail. The state moves from
 * connecting to waiting two-way to connected, and any teardown sets it back to disconnected.
 */
package com.hihonor.gamecenter.gamesdk.sdk.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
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
import com.hihonor.gamecenter.gamesdk.sdk.utils.DeviceInfo
import com.hihonor.gamecenter.gamesdk.sdk.utils.KeyStoreCipher
import com.hihonor.gamecenter.gamesdk.sdk.utils.SdkSettingsStore

/**
 * The remote path: binds the game-center app's SDK service and, once bound, does the same
 * "server_connect" handshake as FcConnection. A service that cannot be bound fails with
 * SERVICE_ERROR_BIND_SERVICE; death or timeout with SERVICE_ERROR_SERVICE_DISCONNECTED.
 */
class ClientConnection(connectionCallbacks: ConnectionListener) : AbstractConnection(connectionCallbacks) {
    private val logTag = "ClientConnection"
    /**
     * Handed to the core in the handshake; it answers the core's client_* calls for this
     * connection and picks the download path from this connection's type.
     */
    private val msgBinder = ServiceMessenger(this)
    /**
     * True only between a successful bindService and its unbind, so cleanup unbinds at most once.
     */
    private var bound = false

    companion object {
        const val SERVICE_ACTION = "com.hihonor.gamecenter.action.GAME_SDK_SERVICE"
        const val SERVICE_PACKAGE = "com.hihonor.gamecenter"
    }

    override fun tag(): String = logTag

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            SDKLog.i(tag(), "service bound: $name")
            // A null interface is treated as a bind failure, and the connect ends there.
            val stub = CallerBinder.asInterface(binder)
            if (stub == null) {
                handleDisconnect(ApiException.SERVICE_ERROR_BIND_SERVICE, "service binder is not a caller")
                return
            }
            // The stub must be set before onConnected, because the handshake goes out through
            // sendRequest, which fails without a stub.
            bindStub(stub)
            onConnected()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            SDKLog.i(tag(), "service disconnected: $name")
            // Called when the service's process goes away after binding; queued and in-flight
            // requests then fail with SERVICE_DISCONNECTED.
            handleDisconnect(ApiException.SERVICE_ERROR_SERVICE_DISCONNECTED, "service disconnected")
        }
    }

    override fun connect() {
        val context: Context = AppContextProvider.sAppContext
        // Targets the game-center package explicitly; since Android 5.0, bindService rejects
        // implicit service intents.
        val intent = Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE)
        // bindService returns false when no matching service can be bound, and a SecurityException
        // is treated as the same failure.
        val result = try {
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: SecurityException) {
            SDKLog.e(tag(), "bind service error: $e")
            false
        }
        // Recorded even when false, so cleanup never unbinds a binding that was not made.
        bound = result
        if (!result) {
            SDKLog.i(tag(), "bind service failed")
            // Fails the queued requests, tells the listener and sets the state back to
            // disconnected, so the next execute launches a fresh connect.
            notifyFailure(ApiException.generateApiException(ApiException.SERVICE_ERROR_BIND_SERVICE))
        }
    }

    override fun onConnected() {
        // Repeated onConnected calls are dropped unless the state allows a new launch.
        if (!state().canLaunchConnect()) return
        SDKLog.i(tag(), "server connected")
        // Moving past connecting makes a repeated onServiceConnected stop at the check above.
        state().setWaitingTwoWay()
        // The handshake uses sendRequest directly rather than execute, because execute would queue
        // it behind the very link it is meant to open.
        sendConnectRequest()
        // Linked after the handshake has gone out; if the binder is already dead, linkToDeath
        // throws, and that is only logged.
        linkDeathRecipient()
    }

    private fun linkDeathRecipient() {
        try {
            service()?.asBinder()?.linkToDeath(deathRecipient, 0)
        } catch (e: Throwable) {
            SDKLog.i(tag(), e.toString())
        }
    }

    private fun unlinkDeathRecipient() {
        try {
            service()?.asBinder()?.unlinkToDeath(deathRecipient, 0)
        } catch (e: Throwable) {
            SDKLog.i(tag(), e.toString())
        }
    }

    private fun sendConnectRequest() {
        // KeyStoreCipher encrypts the app id and the CP id before they are sent, and a null extra
        // info is sent as an empty string. The SDK version goes out both as text and as a digit
        // string; ServiceMessenger answers tracking-info calls with the same text.
        val headerBundle = MessageUtil.createSDKHeaderBundle(
            AppContextProvider.sAppContext, KeyStoreCipher.encrypt(SdkSettingsStore.getAppId()),
            KeyStoreCipher.encrypt(SdkSettingsStore.getCpId()), "2.0.19.301", "20019301", SdkSettingsStore.isLandscape(),
            SdkSettingsStore.isDebugMode(), SdkSettingsStore.isFloatEnabled(), SdkSettingsStore.isAutoLogin(),
            SdkSettingsStore.isPrivacyAgreed(), SdkSettingsStore.getGamePackageName(), SdkSettingsStore.getGameVersionName(),
            SdkSettingsStore.getExtraInfo() ?: "", DeviceInfo.info(), true, ChannelProvider.getChannel()
        )
        val binderMsg = Bundle().apply {
            // Hands the service this client's messenger so it can call back over the same link.
            putBinder(MessageUtil.KEY_BODY, msgBinder)
        }
        // Success moves the state to connected and flushes the queue; failure fails everything and
        // tells the listener once for this launch.
        sendRequest(
            ApiRequest(
                SdkMessage("server_connect", headerBundle, binderMsg),
                onSdkFailure = { e ->
                    SDKLog.i(tag(), "connect failed: $e")
                    notifyFailure(e)
                },
                onSdkSuccess = { response: MessageStringBean ->
                    SDKLog.i(tag(), "both connected,$response")
                    notifyConnected()
                }
            )
        )
    }

    override fun onDisconnected() {
        // Reached from disconnect, and it only cleans up: queued requests stay in pending until
        // the next connect flushes them, and the listener is not told.
        cleanup()
    }

    private fun cleanup() {
        // Set to disconnected first, so the next execute launches a new connect.
        state().setDisconnected()
        // Unlinked before the stub is cleared, because unlinking reads the stub through service().
        unlinkDeathRecipient()
        bindStub(null)
        // bound prevents a second unbind, for example on death followed by timeout; unbindService
        // throws IllegalArgumentException for a connection that is not bound, and that is only
        // logged.
        if (bound) {
            bound = false
            try {
                AppContextProvider.sAppContext.unbindService(serviceConnection)
            } catch (e: IllegalArgumentException) {
                SDKLog.i(tag(), e.toString())
            }
        }
    }

    /**
     * Runs on a binder thread when the service's process dies, and is handled the same way as a
     * disconnect.
     */
    private val deathRecipient = IBinder.DeathRecipient {
        SDKLog.i(tag(), "service is dead")
        handleDisconnect(ApiException.SERVICE_ERROR_SERVICE_DISCONNECTED, "service is dead")
    }

    override fun onTimeout() {
        // Reached when 10 s pass without notifyConnected; the base timeout task checks the state
        // before calling it.
        handleDisconnect(ApiException.SERVICE_ERROR_SERVICE_DISCONNECTED, "service timeout")
    }

    private fun handleDisconnect(code: Int, message: String) {
        // Cleanup runs before notifyFailure, so the binding is already gone when the requests fail
        // and the listener hears of it.
        cleanup()
        notifyFailure(ApiException.generateApiException(code, message))
    }
}
