/*
 * Handles heartbeat requests. It reads a HeartBeatCallbackBean from the request's message bundle
 * and answers at once with an error when the body is missing or the session's tryCount is 1.
 * Otherwise types 1 and 3 go to a heartbeat upload and type 2 goes to an invalidation call, each
 * run in a block posted to TaskRunner. HeartBeatUtil answers through a BooleanListener, and that
 * boolean becomes a success Response holding a HeartBeatResultBean. Because the class extends
 * RequestHandler, execute blocks until one of these callbacks fires.
 */
package com.hihonor.gamecenter.fallback.core.handler

import android.os.Parcelable
import com.hihonor.gamecenter.fallback.core.hearup.HeartBeatUtil
import com.hihonor.gamecenter.fallback.core.interfaces.BooleanListener
import com.hihonor.gamecenter.fallback.core.session.RequestWithSession
import com.hihonor.gamecenter.fallback.core.utils.TaskRunner
import com.hihonor.gamecenter.gamesdk.common.framework.Response
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.HeartBeatCallbackBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.HeartBeatResultBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.common.framework.utils.MessageUtil
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

class GetHeartbeatHandler : RequestHandler() {

    private val tag = "GetHeartbeatHandler"

    override fun handle(request: RequestWithSession, callback: ResponseCallback) {
        // Setting the class loader before the read lets the bundle unparcel the
        // HeartBeatCallbackBean class. Without it the read can fail to find the class.
        request.message.bundle.classLoader = MessageUtil::class.java.classLoader
        // With as?, a missing key and a Parcelable of another type both give null and take the
        // parse-error branch below.
        val bean = request.message.bundle.getParcelable<Parcelable>(MessageUtil.KEY_BODY)
            as? HeartBeatCallbackBean
        if (bean == null) {
            callback.onResponse(
                Response(
                    request = request,
                    result = ApiException.generateApiException(ApiException.SERVICE_ERROR_PARSE_MESSAGE_BODY),
                    data = MessageStringBean("heart beat")
                )
            )
            return
        }

        // A session whose tryCount is 1 answers here, before any heartbeat work, that the mode
        // does not support heartbeats.
        if (request.session.tryCount == 1) {
            SDKLog.d(tag, "current mode is not support heartUp or inValid")
            callback.onResponse(
                Response(
                    request = request,
                    result = ApiException.generateApiException(ApiException.SERVICE_ERROR_SERVICE_DISABLED, "heart beat not supported"),
                    data = null
                )
            )
            return
        }

        // Type 3 is passed on to the upload, where it changes how a logged-out account is handled.
        // Types 1 and 3 both report 1 in the result bean.
        when(bean.type) {
            1, 3 -> {
                postHeartUp(request, callback, bean.type)
            }

            2 -> {
                postInvalid(request, callback)
            }
        }
    }

    private fun postHeartUp(request: RequestWithSession, callback: ResponseCallback, type: Int) {
        // handle returns right after posting; the answer reaches callback later from inside the
        // posted block.
        TaskRunner.post {
            handleHeartUp(request, type, callback)
        }
    }

    private fun postInvalid(request: RequestWithSession, callback: ResponseCallback) {
        TaskRunner.post {
            handleInvalid(request, callback)
        }
    }

    private fun handleInvalid(request: RequestWithSession, callback: ResponseCallback) {
        // The Response is SUCCESS_RESULT even when isSuccess is false. The outcome lives only in
        // the bean, tagged 2.
        HeartBeatUtil().sendInvalid(request.session, object : BooleanListener {
            override fun onResult(isSuccess: Boolean) {
                callback.onResponse(
                    Response(
                        request = request,
                        result = ApiException.SUCCESS_RESULT,
                        data = HeartBeatResultBean(isSuccess, 2)
                    )
                )
            }
        })
    }

    private fun handleHeartUp(request: RequestWithSession, type: Int, callback: ResponseCallback) {
        // As with invalidation, the result is always SUCCESS_RESULT; isSuccess and the tag 1 tell
        // the caller what happened.
        HeartBeatUtil().sendHeartUp(request.session, type, object : BooleanListener {
            override fun onResult(isSuccess: Boolean) {
                callback.onResponse(
                    Response(
                        request = request,
                        result = ApiException.SUCCESS_RESULT,
                        data = HeartBeatResultBean(isSuccess, 1)
                    )
                )
            }
        })
    }
}
