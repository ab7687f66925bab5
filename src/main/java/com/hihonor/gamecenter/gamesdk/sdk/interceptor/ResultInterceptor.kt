/*
 * The final chain step reads the Response left by the earlier steps and calls exactly one of the
 * request's onCanceled, onSuccess or onFailure.
 */
package com.hihonor.gamecenter.gamesdk.sdk.interceptor

import com.hihonor.gamecenter.gamesdk.common.framework.Interceptor
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * The last step: gives the answer to the request's own callbacks.
 */
class ResultInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain) {
        val response = chain.response
        // When no earlier step set a response, the request gets no callback at all, only this log
        // line.
        if (response == null) {
            SDKLog.e(TAG, "${chain.request.message.action} has no answer")
            return
        }
        when {
            // Checked first because a canceled Response also carries a success result.
            response.isCanceled -> chain.request.onCanceled()
            response.isSuccess -> chain.request.onSuccess(response.data)
            else -> chain.request.onFailure(response.result)
        }
    }

    private companion object {
        const val TAG = "ResultInterceptor"
    }
}
