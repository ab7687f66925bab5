/*
 * Turns the outcome of a report call into a Response for the waiting ResponseCallback. Success
 * gives SUCCESS_RESULT with a fixed message. Failure builds the ApiException straight from the
 * reporter's code and message, with fixed error text as data.
 */
package com.hihonor.gamecenter.fallback.core.handler

import com.hihonor.gamecenter.fallback.core.report.ReportCallback
import com.hihonor.gamecenter.fallback.core.session.RequestWithSession
import com.hihonor.gamecenter.gamesdk.common.framework.Response
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean

class ReportListener(
    private val callback: ResponseCallback,
    private val request: RequestWithSession
) : ReportCallback {

    override fun onSuccess() {
        callback.onResponse(
            Response(
                request = request,
                result = ApiException.SUCCESS_RESULT,
                data = MessageStringBean("Report Success")
            )
        )
    }

    override fun onFailure(resultCode: Int, resultMessage: String) {
        // The reporter's own code is kept here, not mapped to a generic FAIL.
        callback.onResponse(
            Response(
                request = request,
                result = ApiException(resultCode, resultMessage),
                data = MessageStringBean("report gameInfo error")
            )
        )
    }
}
