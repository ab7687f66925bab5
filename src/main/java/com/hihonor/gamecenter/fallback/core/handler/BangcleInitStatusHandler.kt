package com.hihonor.gamecenter.fallback.core.handler

import com.hihonor.gamecenter.fallback.core.session.RequestWithSession
import com.hihonor.gamecenter.gamesdk.common.framework.data.BindPlayerRequestBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.JsonStringBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.ReportBangcleInitStatusRequestBean
import com.hihonor.gamecenter.gamesdk.common.framework.utils.JsonUtil
import com.hihonor.gamecenter.gamesdk.common.framework.utils.MessageUtil

/**
 * A JsonStringBean body, routed by its type: the risk-SDK init status goes to
 * BangcleInitStatusReporter, a bind-player request to the platform server with BindPlayerListener.
 */
class BangcleInitStatusHandler : RequestHandler() {

    override fun handle(request: RequestWithSession, callback: ResponseCallback) {
        val bean = MessageUtil.getBody<JsonStringBean>(request.message)
        if (bean == null) {
            callback.onResponse(parseError(request, "json request"))
            return
        }
        val session = request.session
        if (bean.type == "server_report_bangcle_init_status") {
            val data = JsonUtil.jsonToBean(bean.jsonData, ReportBangcleInitStatusRequestBean::class.java)
            if (data == null) {
                callback.onResponse(parseError(request, "report Bangcle Init Status"))
                return
            }
            session.bangcleHelper.report(request, data, callback)
        } else {
            val data = JsonUtil.jsonToBean(bean.jsonData, BindPlayerRequestBean::class.java)
            if (data == null) {
                callback.onResponse(parseError(request, "bind player failed"))
                return
            }
            session.netRepository.bindPlayer(data, BindPlayerListener(callback, request, bean))
        }
    }
}
