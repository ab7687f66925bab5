package com.hihonor.gamecenter.fallback.core.config

import com.hihonor.gamecenter.fallback.core.App
import com.hihonor.gamecenter.fallback.core.bean.GetAppsUpdateResp
import com.hihonor.gamecenter.fallback.core.bean.LoginRealNameActivityConfig
import com.hihonor.gamecenter.fallback.core.bean.SelfUpdateReq
import com.hihonor.gamecenter.fallback.core.net.utils.PackageUtils
import com.hihonor.gamecenter.fallback.core.net.utils.ResultCallback
import com.hihonor.gamecenter.fallback.core.session.Session

/**
 * Config requests of a session: the game's update check and the real-name activity.
 */
class ConfigManager(private val session: Session) {

    fun requestAppUpdate(callback: RequestCallback<GetAppsUpdateResp>) {
        val packageInfo = PackageUtils.getPackageInfo(App.appContext, session.packageName)
        @Suppress("DEPRECATION")
        val request = SelfUpdateReq(session.packageName, packageInfo?.versionCode ?: 0)
        session.netRepository.requestAppUpdate(request, object : ResultCallback<GetAppsUpdateResp> {
            override fun onSuccess(t: GetAppsUpdateResp) {
                callback.onSuccess(t)
            }

            override fun onFailure(code: Int, message: String) {
                callback.onFailure(code, message)
            }
        })
    }

    /**
     * Answers at once from what ConfigLoader already loaded; otherwise loads it and answers when
     * the server does.
     */
    fun requestActivityConfig(callback: RequestCallback<LoginRealNameActivityConfig>) {
        val cached = session.configLoader.activityConfig
        if (cached != null) {
            callback.onSuccess(cached)
            return
        }
        session.configLoader.load(callback)
    }
}
