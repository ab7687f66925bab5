/*
 * Failure callback with no state for sdkInitiate. It logs the exception's string form and starts
 * no further step.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

internal object SdkInitiateFailureHandler : (ApiException) -> Unit {
    override fun invoke(it: ApiException) {
        SDKLog.d("ApiManager", "${it}sdk sdkInitiate  is onFailure")
    }
}
