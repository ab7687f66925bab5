/*
 * Turns a chain request into an ApiRequest for ClientConnection. Each of the three outcomes
 * continues the chain with a Response: a failure carries the exception, a cancel carries a success
 * result flagged isCanceled, and a success carries the data.
 */
package com.hihonor.gamecenter.gamesdk.sdk.interceptor

import android.os.Parcelable
import com.hihonor.gamecenter.gamesdk.common.framework.ApiRequest
import com.hihonor.gamecenter.gamesdk.common.framework.Interceptor
import com.hihonor.gamecenter.gamesdk.common.framework.Response
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.sdk.service.ClientConnection

/**
 * Sends the request over the game-center connection and hands the answer on as a [Response].
 */
class ClientConnectionInterceptor(private val clientConnection: ClientConnection) : Interceptor {

    /**
     * Does not call proceed itself; the chain moves on only when the connection later calls one of
     * the three lambdas.
     */
    override fun intercept(chain: Interceptor.Chain) {
        val request = chain.request
        // A cancel is recorded as SUCCESS_RESULT with isCanceled set, so later steps must check
        // isCanceled before isSuccess, as ResultInterceptor does.
        clientConnection.execute(
            ApiRequest<Parcelable?>(
                request.message,
                { e -> chain.proceed(Response(request, e, null)) },
                { chain.proceed(Response(request, ApiException.SUCCESS_RESULT, null).apply { isCanceled = true }) },
                { data -> chain.proceed(Response(request, ApiException.SUCCESS_RESULT, data)) }
            )
        )
    }
}
