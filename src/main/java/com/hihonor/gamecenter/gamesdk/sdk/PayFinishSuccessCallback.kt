/*
 * Handles a success by writing one fixed debug line to the log; the bean's contents are never
 * read.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * 支付完成成功回调
 */
internal object PayFinishSuccessCallback : (MessageStringBean) -> Unit {
    override fun invoke(it: MessageStringBean) {
        SDKLog.d("ApiManager", "noticePayFinish is onSuccess")
    }
}
