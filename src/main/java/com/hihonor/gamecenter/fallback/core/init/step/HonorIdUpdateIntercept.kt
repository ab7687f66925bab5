package com.hihonor.gamecenter.fallback.core.init.step

import android.os.SystemClock

import com.hihonor.gamecenter.fallback.core.App
import com.hihonor.gamecenter.fallback.core.bean.ApkDownloadInfoBean
import com.hihonor.gamecenter.fallback.core.init.intercept.Interceptor
import com.hihonor.gamecenter.fallback.core.init.intercept.Interceptor.Callback
import com.hihonor.gamecenter.fallback.core.net.utils.DeviceUtils
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.fallback.core.update.UpdateChecker
import com.hihonor.gamecenter.fallback.core.update.listener.ServiceCheckListener
import com.hihonor.gamecenter.gamesdk.common.framework.ErrorCode
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gamesdk.sdk.utils.ApkInstaller

/**
 * 取名：荣耀ID更新拦截
 * 作用：检查荣耀ID服务更新，根据结果继续初始化或上报错误
 */
internal class HonorIdUpdateIntercept(private val session: Session) : Interceptor(session) {
    /**
     * Set by onQueryResult and onServiceAvailable. An error code 2 in onServiceError advances the
     * chain only while this is still false, so the chain is not advanced again after either of
     * those.
     */
    private var clickState = false

    override fun intercept(callback: Callback?) {
        super.intercept(callback)
        SDKLog.i("sdkInit", "HonorIdUpdateIntercept intercept")
        val startTime = SystemClock.elapsedRealtime()
        // A check already ran in this session, so proceed at once. The "2"/"4" step is still
        // reported, with a near-zero duration.
        if (session.isBound) {
            SDKLog.i(
                "sdkInit",
                "HonorIdUpdateIntercept intercept hasHonorIdFinished"
            )
            callback?.proceed()
            session.reporter.report(
                "2",
                "4",
                SystemClock.elapsedRealtime() - startTime
            )
            return
        }
        // With no consent and a platform openId, the Honor ID check is skipped entirely and
        // nothing is reported.
        if (!session.isConsented && session.getEffectiveOpenId().isNotEmpty()) {
            callback?.proceed()
            return
        }
        session.updateManager.updateHonorService(object : ServiceCheckListener {
            override fun onQueryResult(isBind: Boolean, responseBean: ApkDownloadInfoBean?) {
                clickState = true
                // isBound is set in all three callbacks, so any later intercept call
                // short-circuits at the isBound check.
                session.isBound = true
                session.reporter.report(
                    "2",
                    "4",
                    SystemClock.elapsedRealtime() - startTime
                )
                SDKLog.i(
                    "sdkInit",
                    "updateHonorService is onSuccess->${responseBean?.data?.versionName}"
                )
                // Once the account is removed, the result is still recorded but the chain is not
                // advanced.
                if (session.isAccountRemoved) return
                callback?.proceed()
            }

            override fun onServiceError(errorCode: Int, errorMsg: String) {
                session.isBound = true
                // Unlike onQueryResult, this returns before logging or reporting, so a session
                // whose account was removed reports no failure.
                if (session.isAccountRemoved) return

                SDKLog.i(
                    "sdkInit",
                    "updateHonorService is onFail->code:" + errorCode + ",message:" + errorMsg
                )
                session.reporter.report(
                    "2",
                    "4",
                    SystemClock.elapsedRealtime() - startTime,
                    "0",
                    errorCode,
                    errorMsg
                )

                // Read only in the branch for codes other than 2.
                val pkgInfo = ApkInstaller.getPackageInfo(App.context, UpdateChecker.HONOR_ID_PKG)

                // Code 2 with Honor ID not installed ends init with Not_installed_honorId.
                // Otherwise init continues, unless a query result or service-available was already
                // seen.
                if (errorCode == UpdateChecker.ERROR_SERVICE_NOT_INSTALLED) {
                    SDKLog.i(
                        "sdkInit",
                        "updateHonorService is onFail->isClickState:$clickState"
                    )
                    if (!DeviceUtils.isHonorIdInstalled()) {
                        session.initializer.onError(
                            ErrorCode.Not_installed_honorId.code,
                            ErrorCode.Not_installed_honorId.message
                        )
                        return
                    }
                    if (!clickState) callback?.proceed()
                } else if (pkgInfo != null && pkgInfo.versionCode >= UpdateChecker.HONOR_ID_MIN_VERSION) {
                    callback?.proceed()
                } else {
                    session.initializer.onError(errorCode, errorMsg)
                }
            }

            override fun onServiceAvailable() {
                clickState = true
                session.isBound = true
                SDKLog.i("sdkInit", "HonorIdUpdateIntercept onFinish$clickState")
            }
        })
    }

    /**
     * Sets the account-removed flag before failing init. The callbacks above stop early on
     * session.isAccountRemoved.
     */
    override fun cancel() {
        SDKLog.i("sdkInit", "HonorIdUpdateIntercept cancel")
        session.isAccountRemoved = true
        session.appManager.releaseDialogs()
        session.initializer.onError(
            ErrorCode.REMOVE_ACCOUNT.code,
            ErrorCode.REMOVE_ACCOUNT.message
        )
    }
}
