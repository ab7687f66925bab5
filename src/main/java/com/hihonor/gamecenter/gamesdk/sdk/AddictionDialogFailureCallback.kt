package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * 沉迷防控失败回调
 */
internal object AddictionDialogFailureCallback : (ApiException) -> Unit {
    override fun invoke(it: ApiException) {
        // Failure is only logged; no caller callback is invoked from this path.
        SDKLog.d("ApiManager", "$it" + "startShowAddictionDialog is onFailure")
    }
}
