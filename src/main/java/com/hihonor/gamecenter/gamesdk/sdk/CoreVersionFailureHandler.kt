/*
 * Failure callback for the core version query. It logs the exception, then signals the caller's
 * GetCoreVersionCallback.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gcjointsdk.GetCoreVersionCallback

internal class CoreVersionFailureHandler(private val callback: GetCoreVersionCallback) :
    (ApiException) -> Unit {
    override fun invoke(it: ApiException) {
        SDKLog.d("ApiManager", "${it}getCoreVersionInfo onFailure:$it")
        // onFailure takes no arguments, so the exception's details stay only in the log.
        callback.onFailure()
    }
}
