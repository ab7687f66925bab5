/*
 * Runs the privacy step. intercept records the start time and hands a PrivacyUpdateCallback to the
 * privacy manager's query. A user update posts the privacy-update dialog: agreeing or "updated"
 * marks consent and proceeds, while disagreeing fails init with PROTOCOL_INIT_FAILED. onNotAgreed
 * and onFinish proceed without a dialog. Every outcome reports result "2","2" with the
 * milliseconds since the query started. cancel() dismisses the privacy dialog and fails init with
 * REMOVE_ACCOUNT.
 */
package com.hihonor.gamecenter.fallback.core.init.step

import android.os.SystemClock
import com.hihonor.gamecenter.fallback.core.init.intercept.FallbackInterceptor
import com.hihonor.gamecenter.fallback.core.init.intercept.FallbackInterceptor.FallbackCallback
import com.hihonor.gamecenter.fallback.core.privacy.PrivacyCallback
import com.hihonor.gamecenter.fallback.core.privacy.PrivacyDialogListener
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.fallback.core.utils.TaskRunner
import com.hihonor.gamecenter.gamesdk.common.framework.ErrorCode
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * 隐私检查拦截器
 * 1. 查询隐私
 * 2. 展示隐私弹框，管理用户操作
 * 3. 执行或终止回调
 */
class PrivacyUpdateIntercept(private val session: Session) : FallbackInterceptor(session) {

    override fun intercept(callback: FallbackCallback?) {
        super.intercept(callback)
        SDKLog.i(TAG, "PUIntercept start")
        // The timestamp is taken before the query, so each report covers the whole step; for
        // example, a start at 10000 and a finish at 10750 reports 750.
        val privacyCallback =
            PrivacyUpdateCallback(callback, this, SystemClock.elapsedRealtime())
        session.privacyManager.queryPrivacy(privacyCallback)
    }

    override fun cancel() {
        SDKLog.i(TAG, "PUIntercept cancel")
        session.isAccountRemoved = true
        session.appManager.dismissPrivacyDialog()
        session.initializer.onError(ErrorCode.REMOVE_ACCOUNT.code, ErrorCode.REMOVE_ACCOUNT.message)
    }

    /**
     * As a nested, not inner, class it reaches the session only through the interceptor it is
     * given.
     */
    class PrivacyUpdateCallback(
        private val callback: FallbackCallback?,
        private val interceptor: PrivacyUpdateIntercept,
        private val time: Long
    ) : PrivacyCallback {
        override fun onUserUpdate(title: String?, desc: String?) {
            SDKLog.i(TAG, "PUIntercept user update")
            // The dialog is posted, and its listener methods run later when the user acts on it.
            TaskRunner.post {
                interceptor.session.appManager.showPrivacyUpdate(title, desc,
                    object : PrivacyDialogListener {
                        // Agreeing turns on autoRetry, records the consent and resets the privacy
                        // manager before the chain proceeds.
                        override fun onAgreed() {
                            interceptor.session.autoRetry = true
                            interceptor.session.reporter.updateDialog(true, true)
                            SDKLog.i(TAG, "PUIntercept reshow dialog onAgree")
                            interceptor.session.isConsented = true
                            interceptor.session.privacyManager.reset()
                            // With a null callback, consent is still stored and the result still
                            // reported; only the chain does not advance.
                            if (callback != null) {
                                callback.proceed()
                            }
                            interceptor.session.reporter.reportResult(
                                "2", "2",
                                SystemClock.elapsedRealtime() - time
                            )
                        }

                        // Handled the same way as onAgreed: autoRetry on, consent, reset, proceed, report.
                        override fun onUpdated() {
                            interceptor.session.autoRetry = true
                            interceptor.session.reporter.updateDialog(true, true)
                            SDKLog.i(TAG, "PUIntercept show dialog has updated")
                            interceptor.session.isConsented = true
                            interceptor.session.privacyManager.reset()
                            if (callback != null) {
                                callback.proceed()
                            }
                            interceptor.session.reporter.reportResult(
                                "2", "2",
                                SystemClock.elapsedRealtime() - time
                            )
                        }

                        override fun onDisagreed(clickState: Int) {
                            SDKLog.i(TAG, "PUIntercept reshow dialog")
                            // The dialog outcome is recorded only for clickState 1, but every
                            // disagree fails init.
                            if (clickState == 1) {
                                interceptor.session.reporter.updateDialog(true, false)
                            }
                            // The same code and message go to the initializer and to the report,
                            // and the callback never proceeds on this path.
                            interceptor.session.initializer.onError(
                                ErrorCode.PROTOCOL_INIT_FAILED.code,
                                "queryOpenIdSign is onDisagree"
                            )
                            interceptor.session.reporter.reportResult(
                                "2",
                                "2",
                                SystemClock.elapsedRealtime() - time,
                                null,
                                ErrorCode.PROTOCOL_INIT_FAILED.code,
                                "queryOpenIdSign is onDisagree"
                            )
                        }
                    })
            }
        }

        /**
         * Proceeds without setting isConsented or autoRetry, then resets the privacy manager after
         * proceeding, unlike the dialog paths, which reset first.
         */
        override fun onNotAgreed() {
            SDKLog.i(TAG, "PUIntercept device no agreed")
            if (callback != null) {
                callback.proceed()
            }
            interceptor.session.privacyManager.reset()
            interceptor.session.reporter.reportResult(
                "2", "2",
                SystemClock.elapsedRealtime() - time
            )
        }

        /**
         * Proceeds and reports without resetting the privacy manager or touching the consent
         * flags.
         */
        override fun onFinish() {
            SDKLog.i(TAG, "PUIntercept device finish")
            if (callback != null) {
                callback.proceed()
            }
            interceptor.session.reporter.reportResult(
                "2", "2",
                SystemClock.elapsedRealtime() - time
            )
        }

    }

    private companion object {
        const val TAG = "sdkInit"
    }
}
