/*
 * Success callback with no state for sdkInitiate. It logs the message, then continues the flow
 * through ApiManager.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

internal object SdkInitiateSuccessHandler : (MessageStringBean) -> Unit {
    override fun invoke(it: MessageStringBean) {
        SDKLog.d(
            "ApiManager", "${it.message}" + "sdk sdkInitiate  is onSuccess"
        )
        // This step runs only on success; the matching failure handler only logs.
        ApiManager.afterSdkInitiate()
    }
}
