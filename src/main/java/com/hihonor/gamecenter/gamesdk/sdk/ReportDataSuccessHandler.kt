/*
 * Success callback with no state for data reporting. It logs the returned message joined directly
 * to fixed text with no separator.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

internal object ReportDataSuccessHandler : (MessageStringBean) -> Unit {
    override fun invoke(it: MessageStringBean) {
        SDKLog.d("ApiManager", "${it.message}reportData is onSuccess")
    }
}
