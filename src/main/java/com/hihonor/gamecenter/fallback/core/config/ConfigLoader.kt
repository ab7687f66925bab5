package com.hihonor.gamecenter.fallback.core.config

import com.hihonor.gamecenter.fallback.core.App
import com.hihonor.gamecenter.fallback.core.bean.ConfigReq
import com.hihonor.gamecenter.fallback.core.bean.GetActivitiesConfigResp
import com.hihonor.gamecenter.fallback.core.bean.LoginRealNameActivityConfig
import com.hihonor.gamecenter.fallback.core.net.utils.PackageUtils
import com.hihonor.gamecenter.fallback.core.net.utils.ResultCallback
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * Loads the game's activity config once per session and keeps it, so dialogs can read it without
 * waiting for the server.
 */
class ConfigLoader(private val session: Session) {

    @Volatile
    var activityConfig: LoginRealNameActivityConfig? = null
        private set

    fun load(callback: RequestCallback<LoginRealNameActivityConfig>? = null) {
        val packageInfo = PackageUtils.getPackageInfo(App.appContext, session.packageName)
        @Suppress("DEPRECATION")
        val request = ConfigReq(session.packageName, packageInfo?.versionCode ?: 0)
        session.netRepository.requestActivityConfig(request, object : ResultCallback<GetActivitiesConfigResp> {
            override fun onSuccess(t: GetActivitiesConfigResp) {
                val config = t.data?.loginRealName
                if (config == null) {
                    callback?.onFailure(-1, "no activity config")
                    return
                }
                activityConfig = config
                callback?.onSuccess(config)
            }

            override fun onFailure(code: Int, message: String) {
                SDKLog.i(TAG, "load activity config fail $code $message")
                callback?.onFailure(code, message)
            }
        })
    }

    private companion object {
        const val TAG = "ConfigLoader"
    }
}
