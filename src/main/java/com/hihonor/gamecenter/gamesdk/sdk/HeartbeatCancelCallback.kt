/*
 * Handles a cancel that carries no data by writing one fixed debug line to the log.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * 心跳轮询取消回调
 */
internal object HeartbeatCancelCallback : () -> Unit {
    override fun invoke() {
        SDKLog.d("ApiManager", "toGetHeartbeat is canceled")
    }
}
