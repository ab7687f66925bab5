/*
 * Success callback with no state for the pay pull-up notice. It ignores the returned bean and only
 * writes a fixed debug line.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

internal object PayPullUpSuccessHandler : (MessageStringBean) -> Unit {
    override fun invoke(it: MessageStringBean) {
        SDKLog.d("ApiManager", "noticePayPullUp is onSuccess")
    }
}
