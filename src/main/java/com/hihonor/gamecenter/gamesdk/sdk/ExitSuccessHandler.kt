/*
 * Success callback for the exit dialog. It logs the result code, then passes that code to the
 * supplied onExit function, so the log holds it even if onExit throws.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.ExitResultBean
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * 退出弹窗回调成功
 */
internal class ExitSuccessHandler(private val onExit: (Int) -> Unit) :
    (ExitResultBean) -> Unit {
    override fun invoke(it: ExitResultBean) {
        SDKLog.d("ApiManager", "startShowExitDialog is onSuccess -> ${it.code}")
        onExit.invoke(it.code)
    }
}
