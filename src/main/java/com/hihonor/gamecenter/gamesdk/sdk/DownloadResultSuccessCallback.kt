/*
 * Handles a success by logging the bean's message at debug level and nothing more.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * 通知下载结果成功回调
 */
internal object DownloadResultSuccessCallback : (MessageStringBean) -> Unit {
    override fun invoke(it: MessageStringBean) {
        // If message is null, the string template writes the text "null" into the log line.
        SDKLog.d("ApiManager", "${it.message}" + "downLoadResultUpdate is onSuccess")
    }
}
