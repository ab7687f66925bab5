/*
 * Success callback with no state for the init status report. It logs the result bean's string form
 * and does nothing else.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.JsonStringBean
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

internal object BangcleInitStatusSuccessHandler : (JsonStringBean) -> Unit {
    override fun invoke(it: JsonStringBean) {
        SDKLog.d("ApiManager", "report Bangcle Init Status success:$it")
    }
}
