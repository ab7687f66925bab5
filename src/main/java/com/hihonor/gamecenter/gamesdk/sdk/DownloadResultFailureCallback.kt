/*
 * Handles a failure by only writing the exception's text to the debug log; the error is not passed
 * to any caller.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * 通知下载结果失败回调
 */
internal object DownloadResultFailureCallback : (ApiException) -> Unit {
    override fun invoke(it: ApiException) {
        SDKLog.d("ApiManager", "$it" + "downLoadResultUpdate is onFailure")
    }
}
