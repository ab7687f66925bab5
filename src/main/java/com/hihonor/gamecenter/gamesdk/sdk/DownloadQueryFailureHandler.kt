/*
 * Failure callback for a download task query. It forwards the ApiException's error code and
 * message unchanged to the caller's APICallback.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gcjointsdk.APICallback

internal class DownloadQueryFailureHandler(private val callback: APICallback) :
    (ApiException) -> Unit {
    override fun invoke(it: ApiException) {
        callback.onFailure(
            it.errorCode, it.message
        )
        // This log follows the callback, so an exception thrown by onFailure skips it.
        SDKLog.d(
            "ApiManager",
            "query task download onFailure code ${it.errorCode} msg ${it.message}"
        )
    }
}
