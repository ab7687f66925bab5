/*
 * A Chain gives a step the request and any answer so far; proceed hands the step's answer, or
 * null, on to what follows.
 */
package com.hihonor.gamecenter.gamesdk.common.framework

/**
 * One step a [dispatcher.Dispatcher] runs a request through. A step does its work and hands on
 * with [Chain.proceed], passing the answer once it has one.
 */
interface Interceptor {
    fun intercept(chain: Chain)

    interface Chain {
        val request: ApiRequest<*>

        /**
         * The answer, once an earlier step got it.
         */
        val response: Response?

        fun proceed(response: Response?)
    }
}
