/*
 * Turns the result of a bind-player network call into a Response for the waiting ResponseCallback.
 * On success the reply body is not read, and the answer is always a JSON result bean saying
 * "success", typed with the bean given at construction. On failure the code is logged and the
 * answer carries FAIL with the server message.
 */
package com.hihonor.gamecenter.fallback.core.handler

import com.hihonor.gamecenter.fallback.core.bean.BindPlayerResp
import com.hihonor.gamecenter.fallback.core.net.utils.ResultCallback
import com.hihonor.gamecenter.fallback.core.session.RequestWithSession
import com.hihonor.gamecenter.gamesdk.common.framework.Response
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.BindPlayerResultBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.JsonStringBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.common.framework.utils.JsonUtil
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

class BindPlayerListener(
    private val callback: ResponseCallback,
    private val request: RequestWithSession,
    private val bean: JsonStringBean
) : ResultCallback<BindPlayerResp> {

    override fun onSuccess(t: BindPlayerResp) {
        // Only the type is taken from bean, so a reply of any content gives the same JSON body.
        val str = JsonUtil.toJson(BindPlayerResultBean("success"))
        callback.onResponse(
            Response(
                request = request,
                result = ApiException.SUCCESS_RESULT,
                data = JsonStringBean(bean.type, str)
            )
        )
    }

    override fun onFailure(code: Int, message: String) {
        // The failure code appears only in this log line. The Response keeps just the message
        // under the generic FAIL result, with fixed text as data.
        SDKLog.e("BPHandler", " bind honor player c $code m $message")
        callback.onResponse(
            Response(
                request = request,
                result = ApiException.generateApiException(ApiException.FAIL, message),
                data = MessageStringBean("bind player failed")
            )
        )
    }
}
