/*
 * Success callback for a download task query. It hands only the bean's message string to the
 * caller's APICallback, then logs.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gcjointsdk.APICallback

internal class DownloadQuerySuccessHandler(private val callback: APICallback) :
    (MessageStringBean) -> Unit {
    override fun invoke(it: MessageStringBean) {
        callback.onSuccess(it.message)
        SDKLog.d("ApiManager", "query task download onSuccess")
    }
}
