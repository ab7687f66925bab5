/*
 * Logs a failure and then passes its error code and message to the wrapped APICallback.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gcjointsdk.APICallback

/**
 * 检查更新失败回调
 */
internal class CheckUpdateFailureCallback(private val callback: APICallback) : (ApiException) -> Unit {
    override fun invoke(it: ApiException) {
        SDKLog.d("ApiManager", "$it" + "checkUpdate onFailure:$it")
        // This is called directly on whatever thread invokes the handler and is not posted to the
        // UI thread.
        callback.onFailure(it.errorCode, it.message)
    }
}
