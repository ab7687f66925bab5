/*
 * Handles a cancel that carries no data by writing one fixed debug line to the log.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * 支付拉起请求取消回调
 */
internal object PayPullUpCancelCallback : () -> Unit {
    override fun invoke() {
        SDKLog.d("ApiManager", "noticePayPullUp is canceled")
    }
}
