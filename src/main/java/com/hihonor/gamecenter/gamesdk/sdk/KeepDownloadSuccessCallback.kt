/*
 * Handles a success by logging the bean's message at debug level and nothing more.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * 保持下载成功回调
 */
internal object KeepDownloadSuccessCallback : (MessageStringBean) -> Unit {
    override fun invoke(it: MessageStringBean) {
        SDKLog.d("ApiManager", "keep download download onSuccess ${it.message}")
    }
}
