/*
 * Handles a cancel that carries no data by writing one fixed debug line to the log, and does
 * nothing else.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * SDK初始化是否取消回调
 */
internal object SdkInitiateCancelCallback : () -> Unit {
    override fun invoke() {
        SDKLog.d("ApiManager", "sdk sdkInitiate  is canceled")
    }
}
