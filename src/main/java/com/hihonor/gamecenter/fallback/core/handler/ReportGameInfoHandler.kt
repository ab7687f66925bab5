/*
 * Parses the role data and passes it to the session's network repository. The response is not sent
 * here but by ReportListener when the request completes.
 */
package com.hihonor.gamecenter.fallback.core.handler

import com.hihonor.gamecenter.fallback.core.session.RequestWithSession
import com.hihonor.gamecenter.gamesdk.common.framework.data.UserGameInfoBean
import com.hihonor.gamecenter.gamesdk.common.framework.utils.MessageUtil

/**
 * server_report_game_info: the role data goes to the platform server; ReportListener answers.
 */
class ReportGameInfoHandler : RequestHandler() {

    override fun handle(request: RequestWithSession, callback: ResponseCallback) {
        val bean = MessageUtil.getBody<UserGameInfoBean>(request.message)
        if (bean == null) {
            // Only a body that fails to parse is answered synchronously.
            callback.onResponse(parseError(request, "report gameInfo error"))
            return
        }
        request.session.netRepository.reportGameInfo(bean, ReportListener(callback, request))
    }
}
