/*
 * Holds one answer together with its request; CallerBinder.Callback.onResponse tests isCanceled
 * before isSuccess and falls back to a failure.
 */
package com.hihonor.gamecenter.gamesdk.common.framework

import android.os.Parcelable
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException

/**
 * The answer to one [Request]: [result] is SUCCESS_RESULT (code 0) on success, the failure
 * otherwise; [data] is the answer's bean.
 */
class Response(
    val request: Request,
    val result: ApiException,
    val data: Parcelable?
) {
    /**
     * Set when the other side canceled the request instead of answering it.
     */
    var isCanceled = false

    /**
     * A cancel overrides the result: a canceled response whose code is SUCCESS is still not a
     * success.
     */
    val isSuccess: Boolean
        get() = !isCanceled && result.errorCode == ApiException.SUCCESS

    override fun toString(): String = "Response(${request.message.action}, $result, $data)"
}

/**
 * Builds a [Response] whose data has the type named: `Response<JsonStringBean>(request, result, data)`.
 */
@Suppress("FunctionName")
fun <T : Parcelable> Response(request: Request, result: ApiException, responseData: T?): Response =
    Response(request = request, result = result, data = responseData)
