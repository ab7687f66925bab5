package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gamesdk.sdk.utils.ChannelLoginInfo
import com.hihonor.gamecenter.gamesdk.sdk.utils.SdkSettingsStore

/**
 * SDK初始化取消回调
 */
internal class StartInitCancelCallback(private val onFailure: (ApiException) -> Unit) : () -> Unit {
    override fun invoke() {
        // The caller gets error code 2 before the real-name auth mode and flag are reset, so it
        // still sees the earlier state.
        onFailure.invoke(ApiException.generateApiException(ApiException.CANCEL))
        SDKLog.d("ApiManager", "startInit is canceled")
        // After a cancel, the real-name auth mode and flag are cleared.
        SdkSettingsStore.setCloudRealNameAuthMode(0)
        SdkSettingsStore.setMode2IsRealName(false)
        // Channel login info is reset only for channel "1", as in heartbeat logout.
        if (ChannelProvider.getChannel() == "1") {
            ChannelLoginInfo.reset()
        }
    }
}
