/*
 * Forwards one SDK event to the session's reporter, with the event data under a single eventData
 * key. It also holds parseError, the shared answer the other handlers in this package send for an
 * unreadable body.
 */
package com.hihonor.gamecenter.fallback.core.handler

import com.hihonor.gamecenter.fallback.core.session.RequestWithSession
import com.hihonor.gamecenter.gamesdk.common.framework.Response
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.EventBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.common.framework.utils.MessageUtil

/**
 * server_report_data: the SDK's event goes out through the session's reporter.
 */
class ReportDataHandler : RequestHandler() {

    override fun handle(request: RequestWithSession, callback: ResponseCallback) {
        val bean = MessageUtil.getBody<EventBean>(request.message)
        if (bean == null) {
            // parseError builds a Response whose result is the parse-body ApiException and whose
            // data is the caller's text, so each handler's failure answer names the request kind.
            callback.onResponse(parseError(request, "report data"))
            return
        }
        // The whole eventData value goes in as one map entry; it is not spread into separate keys.
        request.session.reporter.track(bean.eventId, mapOf("eventData" to bean.eventData))
        callback.onResponse(Response(request, ApiException.SUCCESS_RESULT, MessageStringBean("report data")))
    }
}

/**
 * The answer to a body that is missing or of another type.
 */
internal fun parseError(request: RequestWithSession, text: String): Response = Response(
    request = request,
    result = ApiException.generateApiException(ApiException.SERVICE_ERROR_PARSE_MESSAGE_BODY),
    data = MessageStringBean(text)
)
