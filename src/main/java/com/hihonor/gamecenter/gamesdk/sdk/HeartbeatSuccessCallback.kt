package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.HeartBeatResultBean
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gamesdk.sdk.utils.ChannelLoginInfo
import com.hihonor.gamecenter.gamesdk.sdk.utils.SdkSettingsStore
import com.hihonor.gamecenter.gcjointsdk.UnionGameListener

/**
 * 心跳轮询成功回调
 */
internal class HeartbeatSuccessCallback(private val unionGameListener: UnionGameListener?) : (HeartBeatResultBean) -> Unit {
    /**
     * Only type 1 or 3 results change stored login state; other types are just logged.
     */
    override fun invoke(it: HeartBeatResultBean) {
        SDKLog.d(
            "ApiManager",
            "toGetHeartbeat is onSuccess ${it.isLogin} type=${it.type} " +
                "unionGameListener $unionGameListener"
        )
        if (it.type == 1 || it.type ==
            3
        ) {
            SdkSettingsStore.setLoggedIn(it.isLogin)
            // On logout, the access token and openId are blanked before any listener is told, so
            // both are already empty when onLogout runs.
            if (!it.isLogin) {
                SdkSettingsStore.accessToken = ""
                SdkSettingsStore.setOpenId("")
                SDKLog.i("ApiManager", "clear at and open")
                // Only channel "1" resets channel login info and calls onLogout; a null listener is
                // skipped.
                if (ChannelProvider.getChannel() == "1") {
                    ChannelLoginInfo.reset()
                    unionGameListener?.onLogout("")
                }
            }
        }
    }
}
