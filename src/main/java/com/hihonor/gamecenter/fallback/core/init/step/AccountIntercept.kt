/*
 * Runs a welcome step in the init chain: it advances the chain at once, or shows a confirm dialog,
 * then an account dialog, then asks the core for a login result. Each path ends in one of four
 * ways: callback.proceed(), handing the openId to initializer.loginServer, reporting through
 * initializer.onError, or only logging. cancel() tears the step down once and reports
 * REMOVE_ACCOUNT_WELCOME. The session holds the shared state: the ready flag, isAccountRemoved and
 * prepared.
 */
package com.hihonor.gamecenter.fallback.core.init.step

import com.hihonor.gamecenter.fallback.core.dialog.listener.ConfirmListener
import com.hihonor.gamecenter.fallback.core.dialog.listener.UnionDialogListener
import com.hihonor.gamecenter.fallback.core.init.intercept.Interceptor
import com.hihonor.gamecenter.fallback.core.init.intercept.Interceptor.Callback
import com.hihonor.gamecenter.fallback.core.interfaces.LoginResultCallback
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.fallback.core.utils.ToastUtils
import com.hihonor.gamecenter.gamesdk.common.framework.ErrorCode
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.GetLoginResultBean
import com.hihonor.gamecenter.gamesdk.sdk.aar.R
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * 取名：账号欢迎拦截
 * 作用：显示账号引导框并校验登录状态
 */
internal class AccountIntercept(private val session: Session) : Interceptor(session) {
    /**
     * Starts true and is set false only by cancel(), so cancel's body runs at most once for this
     * instance.
     */
    private var pending: Boolean? = true

    override fun intercept(callback: Callback?) {
        super.intercept(callback)
        if (!session.isPrimaryChannel()) {
            SDKLog.i("sdkInit", "WIntercept official game")
            session.appManager.showOfficialGameDialog()
            callback?.proceed()
            return
        }
        if (session.isReady()) {
            callback?.proceed()
            return
        }
        // The session is marked before the dialog is shown, so a later intercept on this session
        // that sees isReady() true proceeds without showing it again.
        session.setReady( true)
        session.appManager.showConfirmDialog(session,
            object : UnionDialogListener {
                override fun onConfirm() {
                    SDKLog.i("sdkInit", "WIntercept confirm")
                    showAccountDialog(callback)
                }

                // A timeout skips the account dialog and the login request, and just advances the
                // chain.
                override fun onTimeout() {
                    SDKLog.i("sdkInit", "WIntercept timeout")
                    callback?.proceed()
                }
            })
    }

    override fun cancel() {
        if (pending == true) {
            SDKLog.i("sdkInit", "WIntercept cancel")
            session.appManager.hideDialogs()
            session.isAccountRemoved = true
            pending = false
            session.initializer.onError(
                ErrorCode.REMOVE_ACCOUNT_WELCOME.code,
                ErrorCode.REMOVE_ACCOUNT_WELCOME.message
            )
        }
    }

    private fun showAccountDialog(callback: Callback?) {
        session.appManager.showAccountDialog(session,
            object : ConfirmListener {
                override fun onConfirm() {
                    requestLogin(callback)
                }

                // Dismissing the account dialog advances the chain without logging in.
                override fun cancel() {
                    SDKLog.i("sdkInit", "WIntercept account dialog cancel")
                    callback?.proceed()
                }
            })
    }

    private fun requestLogin(callback: Callback?) {
        session.prepared = true
        session.core.getLoginResult(
            GetLoginResultBean(
                session.getLoginToken()
            ), AccountChangeCallback(callback, this)
        )
    }

    private class AccountChangeCallback(
        private val callback: Callback?,
        private val accountIntercept: AccountIntercept
    ) : LoginResultCallback {
        override fun onSuccess(openId: String, authorizationCode: String, loginType: String) {
            // On success the chain is not advanced here; the callback is passed to loginServer
            // together with the openId.
            accountIntercept.session.initializer.loginServer(openId, callback)
        }

        override fun onChangeFail(errorCode: Int, errorMsg: String) {
            if (errorCode == ErrorCode.NotExist_Account_Center.code) {
                accountIntercept.session.initializer.onError(errorCode, errorMsg)
            } else if (errorCode == ApiException.SERVICE_ERROR_CHANGE_ACCOUNT_FAIL) {
                ToastUtils.show(R.string.game_sdk_change_account_fail)
                callback?.proceed()
            } else if (errorCode == ErrorCode.REMOVE_ACCOUNT_WELCOME.code) {
                SDKLog.i(
                    "WIntercept",
                    "change fail $errorCode,$errorMsg"
                )
            } else {
                // Any other code is logged and then ends init through onError, like the
                // account-center case but with a log line.
                SDKLog.i(
                    "WIntercept",
                    "change fail $errorCode,$errorMsg"
                )
                accountIntercept.session.initializer.onError(errorCode, errorMsg)
            }
        }
    }

    private companion object
}
