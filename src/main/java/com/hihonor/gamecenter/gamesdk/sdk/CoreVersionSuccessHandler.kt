/*
 * Success callback for the core version query. It logs the result bean and hands that same bean to
 * the caller's GetCoreVersionCallback.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.GetCoreVersionBean
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gcjointsdk.GetCoreVersionCallback

internal class CoreVersionSuccessHandler(private val callback: GetCoreVersionCallback) :
    (GetCoreVersionBean) -> Unit {
    override fun invoke(it: GetCoreVersionBean) {
        SDKLog.d("ApiManager", "getCoreVersionInfo onSuccess:$it")
        // Logging runs first, so the entry is written even if the callback throws.
        callback.onSuccess(it)
    }
}
