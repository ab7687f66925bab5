/*
 * Passes a request through interceptors one at a time, each deciding whether to continue by
 * calling proceed on the chain it gets.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.dispatcher

import com.hihonor.gamecenter.gamesdk.common.framework.ApiRequest
import com.hihonor.gamecenter.gamesdk.common.framework.Interceptor
import com.hihonor.gamecenter.gamesdk.common.framework.Response
import com.hihonor.gamecenter.gamesdk.common.framework.utils.logger.Logger

/**
 * Runs each request through the interceptors of [getInterceptors], in their order.
 */
abstract class Dispatcher {

    abstract fun getTag(): String

    abstract fun getInterceptors(): List<Interceptor>

    fun dispatch(request: ApiRequest<*>) {
        Logger.d(getTag(), "dispatch ${request.message.action}")
        // Example with A and B: proceed(null) calls A with a chain at index 1; A's proceed(r)
        // calls B with a chain at index 2 carrying r; B's proceed returns at once. With an empty
        // list nothing runs.
        RealChain(getInterceptors(), 0, request, null).proceed(null)
    }

    private class RealChain(
        private val interceptors: List<Interceptor>,
        private val index: Int,
        override val request: ApiRequest<*>,
        override val response: Response?
    ) : Interceptor.Chain {
        override fun proceed(response: Response?) {
            if (index >= interceptors.size) return
            interceptors[index].intercept(RealChain(interceptors, index + 1, request, response))
        }
    }
}
