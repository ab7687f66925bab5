/*
 * Runs the update-check step of the init chain. intercept() either advances at once or starts
 * updateManager.checkUpdate through TaskRunner, and the listener advances the chain when no new
 * version is found, when the check fails, or when the user cancels. Each of those three outcomes
 * also reports the time elapsed since intercept began. Two session flags steer the step:
 * isAccountRemoved, set by cancel(), stops intercept, onResult and onCancel, and
 * isGameUpdateCanceled, set by onCancel, lets later runs skip the check.
 */
package com.hihonor.gamecenter.fallback.core.init.step

import android.os.SystemClock

import com.hihonor.gamecenter.fallback.core.init.intercept.Interceptor
import com.hihonor.gamecenter.fallback.core.init.intercept.Interceptor.Callback
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.fallback.core.update.listener.SelfUpdateCheckListener
import com.hihonor.gamecenter.fallback.core.utils.TaskRunner
import com.hihonor.gamecenter.gamesdk.common.framework.ErrorCode
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * 取名：CPU更新拦截
 * 作用：检查更新，无新版本、取消或失败时继续初始化
 *
 */
internal class CpuIntercept(private val session: Session) : Interceptor(session) {

    /**
     * 开始拦截
     */
    override fun intercept(callback: Callback?) {
        super.intercept(callback)
        SDKLog.i("sdkInit", "CPUIntercept start")
        // A session whose account was removed gets no further work from this step, not even
        // proceed.
        if (session.isAccountRemoved) return
        if (session.isGameUpdateCanceled) {
            callback?.proceed()
            return
        }
        val startTime = SystemClock.elapsedRealtime()
        // Without consent but with a non-empty effective openId, the check is skipped and, unlike
        // the listener paths below, nothing is reported.
        if (!session.isConsented && session.getEffectiveOpenId().isNotEmpty()) {
            callback?.proceed()
            return
        }
        // The startTime captured above is passed along so the listener can report elapsed time;
        // for example, a start at 1000 ms and a result at 1450 ms give 450.
        TaskRunner.execute {
            runUpdate(callback, startTime)
        }
    }

    /**
     * 取消拦截
     */
    override fun cancel() {
        SDKLog.i("sdkInit", "CPUIntercept cancel")
        // Each call sets the flag first, so listener callbacks that check it afterwards stop, and
        // then reports REMOVE_ACCOUNT through onError.
        session.isAccountRemoved = true
        session.appManager.releaseDialogs()
        session.initializer.onError(
            ErrorCode.REMOVE_ACCOUNT.code,
            ErrorCode.REMOVE_ACCOUNT.message
        )
    }

    private fun runUpdate(callback: Callback?, startTime: Long) {
        session.updateManager.checkUpdate(object : SelfUpdateCheckListener {
            override fun onResult(hasVersion: Boolean) {
                SDKLog.i("sdkInit", "CPUIntercept success,new version:$hasVersion")
                if (session.isAccountRemoved) return
                // When hasVersion is true nothing further happens in this callback: the chain is
                // not advanced and no time is reported.
                if (!hasVersion) {
                    callback?.proceed()
                    session.reporter.report(
                        "2",
                        "3",
                        SystemClock.elapsedRealtime() - startTime
                    )
                }
            }

            // A failed update check does not block init. The failure is reported with its code and
            // message, and there is no isAccountRemoved check here.
            override fun onError(errorCode: Int, errorMsg: String) {
                SDKLog.i(
                    "sdkInit",
                    "CPUIntercept fail,code:$errorCode,message:$errorMsg"
                )
                callback?.proceed()
                session.reporter.report(
                    "2",
                    "3",
                    SystemClock.elapsedRealtime() - startTime,
                    null,
                    errorCode,
                    errorMsg
                )
            }

            override fun onCancel() {
                SDKLog.i("sdkInit", "CPUIntercept cancel")
                if (session.isAccountRemoved) return
                // Recording the cancel makes a later intercept on this session proceed at once
                // without checking again.
                session.isGameUpdateCanceled = true
                callback?.proceed()
                session.reporter.report(
                    "2",
                    "3",
                    SystemClock.elapsedRealtime() - startTime
                )
            }
        })
    }

    private companion object
}
