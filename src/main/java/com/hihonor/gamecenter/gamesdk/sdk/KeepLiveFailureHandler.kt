/*
 * Failure callback with no state for keep live that only logs. The exception's string form, error
 * code and message all go into one debug line.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

internal object KeepLiveFailureHandler : (ApiException) -> Unit {
    override fun invoke(it: ApiException) {
        SDKLog.d("ApiManager", "${it}keep live is onFailure code ${it.errorCode} msg ${it.message}")
    }
}
