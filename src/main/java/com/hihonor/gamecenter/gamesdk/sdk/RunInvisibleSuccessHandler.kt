/*
 * Success callback with no state for sdkRunBackground2Invisible. The returned
 * RunInvisibleResultBean is ignored and only a fixed line is logged.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.RunInvisibleResultBean
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

internal object RunInvisibleSuccessHandler : (RunInvisibleResultBean) -> Unit {
    override fun invoke(it: RunInvisibleResultBean) {
        SDKLog.d("ApiManager", "sdkRunBackground2Invisible is onSuccess")
    }
}
