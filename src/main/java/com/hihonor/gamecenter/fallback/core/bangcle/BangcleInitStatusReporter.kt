/*
 * Reports the outcome of the Bangcle initialisation for a session. report first passes the raw
 * status to the session reporter, then builds an E35 event and sends it to the session's net
 * repository. ReportInitStatusCallback turns that repository's result into a Response for the
 * caller's ResponseCallback. toStatusMessage maps status codes to short reason strings.
 * buildEventRequest inverts the success flag, so status 0 becomes event code 1.
 */
package com.hihonor.gamecenter.fallback.core.bangcle

import com.hihonor.gamecenter.fallback.core.bean.EventData
import com.hihonor.gamecenter.fallback.core.bean.ReportCancelEventReq
import com.hihonor.gamecenter.fallback.core.bean.ReportCancelEventResp
import com.hihonor.gamecenter.fallback.core.handler.RequestHandler.ResponseCallback
import com.hihonor.gamecenter.fallback.core.net.utils.ResultCallback
import com.hihonor.gamecenter.fallback.core.session.RequestWithSession
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.gamesdk.common.framework.Response
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.JsonStringBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.ReportBangcleInitStatusRequestBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.ReportBangcleInitStatusResultBean
import com.hihonor.gamecenter.gamesdk.common.framework.utils.JsonUtil
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

class BangcleInitStatusReporter(
    private val session: Session
) {
    /**
     * Starts true for sessions that are not on the primary channel and false for the primary one;
     * message starts empty.
     */
    var sdkInitialized: Boolean =!session.isPrimaryChannel()
    var message:String = ""
    val timeoutMillis:Int = 1000

    fun report(
        request: RequestWithSession,
        reportBangcleInitStatusRequestBean: ReportBangcleInitStatusRequestBean,
        callback: ResponseCallback,
    ) {
        // The status is sent twice: to the reporter as the raw code and message, then to
        // the net repository as an event whose result reaches callback.
        request.session.reporter.report(reportBangcleInitStatusRequestBean.sdkInitStatus,toStatusMessage(reportBangcleInitStatusRequestBean))
        request.session.netRepository.report(
            buildEventRequest(reportBangcleInitStatusRequestBean),
            ReportInitStatusCallback(callback, request)
        )
    }

    
    /**
     * True only when the first character is '1': "1" and "10" give true, while "01", "" and null
     * give false.
     */
    fun isEnabledFlag(str: String?): Boolean {
        if (str.isNullOrEmpty()) {
            return false
        }
        val first = str.first()
        return first == '1'
    }

    

    /**
     * Adapts the net repository result into a Response for the original request, on both success
     * and failure.
     */
    class ReportInitStatusCallback(
        private val callback: ResponseCallback,
        private val request: RequestWithSession,
    ) : ResultCallback<ReportCancelEventResp> {
        override fun onSuccess(t: ReportCancelEventResp) {
            SDKLog.d("RBISM"," success")
            // The success payload is a default-constructed result bean as JSON, tagged
            // server_report_bangcle_init_status; the server response t is not included.
            val json = JsonUtil.toJson(
                ReportBangcleInitStatusResultBean()
            )
            val response = Response<JsonStringBean>(
                request,
                ApiException.SUCCESS_RESULT,
                JsonStringBean(
                    "server_report_bangcle_init_status",
                    json
                )
            )
            callback.onResponse(response)
        }

        override fun onFailure(code: Int, message: String) {
            SDKLog.d("RBISM"," failed code = $code ;message=$message")
            // The failure code and message become the ApiException, and the same pair is repeated
            // in the message text.
            val response = Response<MessageStringBean>(
                request,
                ApiException.generateApiException(code, message),
                MessageStringBean(
                    "report Bangcle Init Status Event failed code = $code ;message=$message"
                )
            )
            callback.onResponse(response)
        }
    }

    companion object {
        // 上报SDK的结果
        // 成功
        private const val CODE_INIT_STATUS_SUCCESS = 1

    }
    private fun buildEventRequest(requestBean: ReportBangcleInitStatusRequestBean):ReportCancelEventReq {
        // Inverts the convention: init status 0 means success and becomes event code 1, and any
        // other status, for example -3, becomes 0.
        val statusCode = if (requestBean.sdkInitStatus == 0){
            CODE_INIT_STATUS_SUCCESS
        }else {
            0
        }
        // Error detail is sent only on failure, as JSON holding the status and its mapped message;
        // success sends null.
        val errMsg = if (requestBean.sdkInitStatus != 0 ){
            JsonUtil.toJson(
                ReportBangcleInitStatusResultBean(
                    requestBean.sdkInitStatus,
                    toStatusMessage(requestBean)
                )
            )
        } else {
            null
        }
        val eventData = EventData(statusCode, errMsg )
        // Event id E35, tied to the request's Bangcle trace id so the event can be matched to that
        // initialisation.
        return ReportCancelEventReq(
            "E35",
            requestBean.riskBangcleTraceId,
            eventData,
        )

    }

    // 将初始化状态码映射为上报的结果描述
    private fun toStatusMessage(requestBean: ReportBangcleInitStatusRequestBean):String? {
        // 0 maps to null, so success carries no message; 1001 passes through the caller's own
        // message; unlisted codes such as -1 fall back to fail_init.
        return when (requestBean.sdkInitStatus) {
            0 -> null
            -2 -> "fail_parameter_is_empty"
            -3 -> "fail_no_need_init_by_crash"
            -4 -> "fail_init_multiple_times"
            1001 -> requestBean.message
            else -> "fail_init"
        }
    }


}
