/*
 * Failure callback with no state for unApplyRes. It only logs the exception's string form and
 * passes nothing onward.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

internal object UnApplyResFailureHandler : (ApiException) -> Unit {
    override fun invoke(it: ApiException) {
        SDKLog.d("ApiManager", "${it}unApplyRes is onFailure")
    }
}
