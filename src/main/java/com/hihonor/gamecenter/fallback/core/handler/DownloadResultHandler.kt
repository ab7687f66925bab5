/*
 * Reads a DownLoadResultBean from the request's message, hands it to the session's updateChecker
 * and answers success echoing the bean's state; a body that does not parse answers parseError
 * instead.
 */
package com.hihonor.gamecenter.fallback.core.handler

import com.hihonor.gamecenter.fallback.core.session.RequestWithSession
import com.hihonor.gamecenter.gamesdk.common.framework.Response
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.DownLoadResultBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.common.framework.utils.MessageUtil

/**
 * server_download_manager: the state of a download the core asked for reaches the session's
 * update checker.
 */
class DownloadResultHandler : RequestHandler() {

    override fun handle(request: RequestWithSession, callback: ResponseCallback) {
        val bean = MessageUtil.getBody<DownLoadResultBean>(request.message)
        // When getBody gives null, the checker is not called and the caller gets parseError's
        // response.
        if (bean == null) {
            callback.onResponse(parseError(request, "download result"))
            return
        }
        request.session.updateChecker.onDownloadResult(bean)
        callback.onResponse(Response(request, ApiException.SUCCESS_RESULT, MessageStringBean(bean.state)))
    }
}
