/*
 * Handles a failure by only writing the exception's text to the debug log; no caller is told.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * 心跳轮询失败回调
 */
internal object HeartbeatFailureCallback : (ApiException) -> Unit {
    override fun invoke(it: ApiException) {
        SDKLog.d("ApiManager", "$it" + "toGetHeartbeat is onFailure")
    }
}
