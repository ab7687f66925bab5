/*
 * Runs the real-name step. intercept creates a RealNameChecker and checks it. When real name is
 * required, the dialog closes and the chain either proceeds at once for tryCount 1 or runs a
 * posted verify. When it is not required, the chain proceeds only if both the openId and the login
 * token are present. Each outcome reports "2","8" with the elapsed milliseconds, marked "1" on the
 * required path and "0" on the other. The checker is kept so cancel() can release it after
 * reporting REMOVE_ACCOUNT.
 */
package com.hihonor.gamecenter.fallback.core.init.step

import android.os.SystemClock
import android.text.TextUtils
import com.hihonor.gamecenter.fallback.core.init.intercept.FallbackInterceptor
import com.hihonor.gamecenter.fallback.core.init.intercept.FallbackInterceptor.FallbackCallback
import com.hihonor.gamecenter.fallback.core.realname.RealNameCallback
import com.hihonor.gamecenter.fallback.core.realname.RealNameChecker
import com.hihonor.gamecenter.fallback.core.realname.RealNameListener
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.fallback.core.utils.TaskRunner
import com.hihonor.gamecenter.gamesdk.common.framework.ErrorCode
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * 实名拦截器
 * 1. 请求实名结果并上报
 * 2. 判断结果，执行或取消回调
 */
class RealNameIntercept(private val session: Session) : FallbackInterceptor(session) {
    /**
     * Replaced with a new checker on every intercept, and null until the first one; only this
     * class can set it.
     */
    var realName: RealNameChecker? = null
        private set

    override fun intercept(callback: FallbackCallback?) {
        super.intercept(callback)
        val time = SystemClock.elapsedRealtime()
        SDKLog.i(TAG, "RNIntercept start")
        realName = RealNameChecker(session)
        realName!!.check(object : RealNameListener{
            override fun onRequired() {
                SDKLog.i(TAG, "RNIntercept required")
                session.appManager.dismissRealNameDialog()
                // tryCount 1 skips verification and proceeds with no report; any other count, for
                // example 2, goes to retryRealNameRequest.
                if (session.tryCount == 1) {
                    callback?.proceed()
                    return
                }
                retryRealNameRequest(time, callback)
            }

            override fun onNotRequired() {
                SDKLog.i(TAG, "RNIntercept not required")
                session.appManager.dismissRealNameDialog()
                // The openId and login token must be non-empty; TextUtils.isEmpty treats null as
                // empty, so a missing value fails with SDK_TOKEN_LOGIN_INVALID.
                if (!TextUtils.isEmpty(session.getEffectiveOpenId()) && !TextUtils.isEmpty(session.getLoginToken())) {
                    SDKLog.i(TAG, "RNIntercept not required,success")
                    // "0" marks the not-required path, and the verify path reports "1" in the same
                    // slot.
                    session.reporter.reportResult(
                        "2", "8",
                        SystemClock.elapsedRealtime() - time, "0"
                    )
                    callback?.proceed()
                } else {
                    SDKLog.i(TAG, "RNIntercept not required,code:${ErrorCode.SDK_TOKEN_LOGIN_INVALID.code},message:${ErrorCode.SDK_TOKEN_LOGIN_INVALID.message}]")
                    // A missing openId or token fails init, the callback is not proceeded, and the
                    // failure is reported with the same code.
                    session.initializer.onError(
                        ErrorCode.SDK_TOKEN_LOGIN_INVALID.code,
                        ErrorCode.SDK_TOKEN_LOGIN_INVALID.message
                    )
                    session.reporter.reportResult(
                        "2", "8",
                        SystemClock.elapsedRealtime() - time, "0",
                        ErrorCode.SDK_TOKEN_LOGIN_INVALID.code,
                        ErrorCode.SDK_TOKEN_LOGIN_INVALID.message
                    )
                }
            }

        })
    }

    override fun cancel() {
        SDKLog.i(TAG, "RNIntercept cancel")
        session.isAccountRemoved = true
        session.initializer.onError(
            ErrorCode.REMOVE_ACCOUNT.code,
            ErrorCode.REMOVE_ACCOUNT.message
        )
        // realName is null only if intercept never ran, so there is nothing to release then.
        if (realName != null) {
            realName!!.release()
        }
    }

    private fun retryRealNameRequest(time: Long, callback: FallbackCallback?) {
        TaskRunner.post {
            // realName is read when the posted task runs, not when it was posted.
            if (realName != null) {
                realName!!.verify(object : RealNameCallback {
                    override fun onFinish() {
                        SDKLog.i(TAG, "RNIntercept required,finish")
                        session.reporter.reportResult(
                            "2", "8",
                            SystemClock.elapsedRealtime() - time, "1"
                        )
                        callback?.proceed()
                    }

                    override fun onError(code: Int, message: String) {
                        SDKLog.i(TAG, "RNIntercept required,code:$code,message:$message")
                        // The initializer gets the verifier's own code and message, but the report
                        // always uses REAL_NAME_INIT_CANCEL with "realName fail".
                        session.initializer.onError(code, message)
                        session.reporter.reportResult(
                            "2", "8",
                            SystemClock.elapsedRealtime() - time, "1",
                            ErrorCode.REAL_NAME_INIT_CANCEL.code,
                            "realName fail"
                        )
                    }
                })
            }
        }
    }

    private companion object {
        const val TAG = "sdkInit"
    }
}
