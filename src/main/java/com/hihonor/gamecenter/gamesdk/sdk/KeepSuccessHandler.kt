/*
 * Success callback with no state for the keep request. It ignores the bean's content and writes a
 * fixed debug line.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

internal object KeepSuccessHandler : (MessageStringBean) -> Unit {
    override fun invoke(it: MessageStringBean) {
        SDKLog.d("ApiManager", "keep is onSuccess")
    }
}
