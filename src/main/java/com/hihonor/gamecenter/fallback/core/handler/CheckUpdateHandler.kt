/*
 * Turns the outcome of the session's update check into one Response: a result or a cancel answers
 * success with a JSON object keyed hasNewVersion, and an error answers an ApiException built from
 * the listener's code and message. The callback is called from inside the listener, whenever
 * checkUpdate reports.
 */
package com.hihonor.gamecenter.fallback.core.handler

import com.hihonor.gamecenter.fallback.core.session.RequestWithSession
import com.hihonor.gamecenter.fallback.core.update.listener.SelfUpdateCheckListener
import com.hihonor.gamecenter.gamesdk.common.framework.Response
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.VersionResultBean
import com.hihonor.gamecenter.gamesdk.common.framework.utils.JsonUtil

/**
 * server_check_update: runs the game's self-update check (with its dialog when a version is
 * found) and answers whether a new version exists.
 */
class CheckUpdateHandler : RequestHandler() {

    override fun handle(request: RequestWithSession, callback: ResponseCallback) {
        request.session.updateManager.checkUpdate(object : SelfUpdateCheckListener {
            override fun onResult(hasVersion: Boolean) {
                answer(request, callback, hasVersion)
            }

            override fun onError(errorCode: Int, errorMsg: String) {
                // Here the bean carries the bare error message, not the JSON that answer builds.
                callback.onResponse(
                    Response(request, ApiException.generateApiException(errorCode, errorMsg), VersionResultBean(errorMsg))
                )
            }

            // A cancel is answered as if a new version exists (hasNewVersion true), not as an
            // error.
            override fun onCancel() {
                answer(request, callback, true)
            }
        })
    }

    private fun answer(request: RequestWithSession, callback: ResponseCallback, hasVersion: Boolean) {
        val json = JsonUtil.toJson(mapOf("hasNewVersion" to hasVersion))
        callback.onResponse(Response(request, ApiException.SUCCESS_RESULT, VersionResultBean(json)))
    }
}
