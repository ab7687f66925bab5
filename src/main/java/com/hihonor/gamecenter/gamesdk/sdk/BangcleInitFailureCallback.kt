/*
 * Handles a failure by logging the exception after a colon at debug level; the error goes nowhere
 * beyond the log.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * 通知加固模块初始化状态失败回调
 */
internal object BangcleInitFailureCallback : (ApiException) -> Unit {
    override fun invoke(it: ApiException) {
        SDKLog.d("ApiManager", "report Bangcle Init Status failure:$it")
    }
}
