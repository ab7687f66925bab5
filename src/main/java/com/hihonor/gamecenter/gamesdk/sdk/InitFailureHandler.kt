package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gamesdk.sdk.report.ReportHelper
import com.hihonor.gamecenter.gamesdk.sdk.utils.ChannelLoginInfo
import com.hihonor.gamecenter.gamesdk.sdk.utils.SdkSettingsStore

/**
 * 初始化失败回调
 */
internal class InitFailureHandler(private val onFailure: (ApiException) -> Unit) :
    (ApiException) -> Unit {
    /**
     * Runs the caller's callback first, then clears the real-name auth mode and flag, so the
     * callback sees state as it was at failure.
     */
    override fun invoke(it: ApiException) {
        onFailure.invoke(it)
        SDKLog.d("ApiManager", "startInit is onFailure $it")
        SdkSettingsStore.setCloudRealNameAuthMode(0)
        SdkSettingsStore.setMode2IsRealName(false)
        // Channel login info is reset only when the channel is "1".
        if (ChannelProvider.getChannel() == "1") {
            ChannelLoginInfo.reset()
        }
        // Only service-disconnected failures are reported; other error codes are just logged.
        if (it.errorCode == ApiException.SERVICE_ERROR_SERVICE_DISCONNECTED) {
            ReportHelper.reportFailure(it.errorCode, it.message)
            ReportHelper.reportFailureDetail(it.errorCode, it.message)
        }
    }
}
