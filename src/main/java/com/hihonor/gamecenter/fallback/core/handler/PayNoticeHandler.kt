/*
 * Records the two payment notices as reporter events. The pull-up action and every other action
 * routed here, which is read as a pay-finish body, are handled in separate branches. Each branch
 * parses its own bean and answers a parse error if that fails. Otherwise it tracks one event and
 * answers success, echoing the action name.
 */
package com.hihonor.gamecenter.fallback.core.handler

import com.hihonor.gamecenter.fallback.core.session.RequestWithSession
import com.hihonor.gamecenter.gamesdk.common.framework.Response
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.NoticePayFinishBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.PayPullUpBean
import com.hihonor.gamecenter.gamesdk.common.framework.utils.MessageUtil

/**
 * server_notice_pay_pull_up and server_notice_pay_finish: the pay step is recorded through the
 * session's reporter.
 */
class PayNoticeHandler : RequestHandler() {

    override fun handle(request: RequestWithSession, callback: ResponseCallback) {
        val reporter = request.session.reporter
        // Any action other than the pull-up falls to the finish branch, so another action routed
        // to this handler would be parsed as NoticePayFinishBean.
        if (request.message.action == "server_notice_pay_pull_up") {
            val bean = MessageUtil.getBody<PayPullUpBean>(request.message)
            if (bean == null) {
                callback.onResponse(parseError(request, "pay pull up"))
                return
            }
            reporter.track(
                "pay_pull_up", mapOf(
                    "productId" to bean.productId, "productName" to bean.productName,
                    "price" to bean.price, "bizOrderNo" to bean.bizOrderNo
                )
            )
        } else {
            val bean = MessageUtil.getBody<NoticePayFinishBean>(request.message)
            if (bean == null) {
                callback.onResponse(parseError(request, "pay finish"))
                return
            }
            reporter.track(
                "pay_finish", mapOf(
                    "productId" to bean.productId, "code" to bean.resultCode,
                    "message" to bean.resultMessage, "bizOrderNo" to bean.bizOrderNo
                )
            )
        }
        // Reached only after a track in either branch, since both failure paths returned above.
        callback.onResponse(Response(request, ApiException.SUCCESS_RESULT, MessageStringBean(request.message.action)))
    }
}
