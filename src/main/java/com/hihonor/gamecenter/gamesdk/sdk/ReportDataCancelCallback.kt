/*
 * Handles a cancel that carries no data by writing one fixed debug line to the log.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * 上报数据取消回调
 */
internal object ReportDataCancelCallback : () -> Unit {
    override fun invoke() {
        SDKLog.d("ApiManager", "reportData is canceled")
    }
}
