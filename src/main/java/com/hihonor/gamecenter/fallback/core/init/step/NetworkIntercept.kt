/*
 * Holds the init chain while NetworkStatus reports no connection. If the network is already
 * available, intercept proceeds at once. Otherwise it registers a NetworkReceiver through the
 * session and posts the no-network dialog. Each broadcast re-checks availability, and
 * onNetworkAvailable uses the notified flag so the callback proceeds once, after the dialog is
 * dismissed and the receiver unregistered. Cancelling the dialog fails init with NO_NETWORK_FAILED
 * unless the network came back first, while cancel() ends the step with REMOVE_ACCOUNT.
 */
package com.hihonor.gamecenter.fallback.core.init.step

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.hihonor.gamecenter.fallback.core.dialog.listener.NetworkDialogListener
import com.hihonor.gamecenter.fallback.core.init.intercept.FallbackInterceptor
import com.hihonor.gamecenter.fallback.core.init.intercept.FallbackInterceptor.FallbackCallback
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.fallback.core.utils.NetworkStatus
import com.hihonor.gamecenter.fallback.core.utils.TaskRunner
import com.hihonor.gamecenter.gamesdk.common.framework.ErrorCode
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * 网络拦截器
 * 1. 监听网络变化
 * 2. 收到网络后，取消监听
 * 3. 展示无网络弹框，管理进入网络设置或取消操作
 */
class NetworkIntercept(private val session: Session) : FallbackInterceptor(session) {
    /**
     * Guards onNetworkAvailable so the callback proceeds once, even when several broadcasts report
     * a connection.
     */
    private var notified = false
    private var receiver: NetworkReceiver? = null
    /**
     * Set by the receiver and read by the dialog's onCancel, so a cancel after the connection
     * returned reports no error.
     */
    private var networkAvailable = false

    override fun intercept(callback: FallbackCallback?) {
        super.intercept(callback)
        SDKLog.i(TAG, "NIntercept intercept -> ${NetworkStatus.isAvailable()}")
        if (!NetworkStatus.isAvailable()) {
            // Both flags are reset on every offline intercept, so a later run on the same instance
            // can proceed again.
            notified = false
            networkAvailable = false
            receiver = NetworkReceiver(callback)
            session.registerNetStateReceiver(receiver)
            // The receiver is registered before the dialog is posted, so a connection that returns
            // in between is still seen.
            TaskRunner.post {
                showNoNetworkDialog()
            }
        } else {
            callback?.proceed()
        }
    }

    override fun cancel() {
        SDKLog.i(TAG, "NIntercept cancel")
        // The step ends without proceeding: the receiver is unregistered, the dialog is dismissed
        // and REMOVE_ACCOUNT goes to the initializer.
        session.isAccountRemoved = true
        session.unregisterNetStateReceiver()
        session.appManager.dismissDialog()
        session.initializer.onError(ErrorCode.REMOVE_ACCOUNT.code, ErrorCode.REMOVE_ACCOUNT.message)
    }

    private fun showNoNetworkDialog() {
        session.appManager.showDialog(object : NetworkDialogListener {
            override fun onGoSettings() {
                // 进入设置页面
                SDKLog.i(TAG, "NIntercept goSetting")
                openSystemSettings()
            }

            override fun onCancel() {
                // receiver is assigned only on the offline path of intercept.
                if (receiver != null) {
                    session.unregisterNetStateReceiver()
                }
                // When the network has returned, onNetworkAvailable has already proceeded, so no
                // error is raised.
                if (!networkAvailable) {
                    session.initializer.onError(
                        ErrorCode.NO_NETWORK_FAILED.code,
                        ErrorCode.NO_NETWORK_FAILED.message
                    )
                }
            }

        })
    }

    private fun dismissDialog() {
        session.appManager.dismissDialog()
    }

    private fun openSystemSettings() {
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a Context that is not an Activity.
        val intent = Intent(Settings.ACTION_SETTINGS)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // If no settings activity exists, the exception is dropped and the dialog and receiver
        // stay in place.
        try {
            session.core.launch(intent)
        } catch (e: ActivityNotFoundException) {
            // do nothing
        }
    }


    /**
     * 网络监听
     */
    inner class NetworkReceiver(private val callback: FallbackCallback?) : BroadcastReceiver() {
        /**
         * Broadcasts that arrive while still offline are ignored, and the receiver keeps waiting.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if (NetworkStatus.isAvailable()) {
                SDKLog.i(TAG, "NIntercept receive network available")
                networkAvailable = true
                onNetworkAvailable(callback)
            }
        }
    }

    private fun onNetworkAvailable(callback: FallbackCallback?) {
        if (notified) {
            SDKLog.i(TAG, "NIntercept available notified")
            return
        }
        notified = true
        // Only the dismiss is posted through TaskRunner; unregistering and proceeding run directly
        // in this call.
        TaskRunner.post {
            dismissDialog()
        }
        session.unregisterNetStateReceiver()
        callback?.proceed()
    }

    private companion object {
        const val TAG = "sdkInit"
    }

}
