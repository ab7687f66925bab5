/*
 * Success callback with no state for unApplyRes. It logs the returned message followed by fixed
 * text and otherwise does nothing.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

internal object UnApplyResSuccessHandler : (MessageStringBean) -> Unit {
    override fun invoke(it: MessageStringBean) {
        SDKLog.d("ApiManager", "${it.message} unApplyRes is onSuccess")
    }
}
