/*
 * Supplies a dispatcher whose interceptor chain routes a request through the given client
 * connection and then through result handling. Each call to getInterceptors builds a fresh list,
 * so no interceptor instance is shared between calls.
 */
package com.hihonor.gamecenter.gamesdk.sdk.dispatcher

import com.hihonor.gamecenter.gamesdk.common.framework.Interceptor
import com.hihonor.gamecenter.gamesdk.common.framework.dispatcher.Dispatcher
import com.hihonor.gamecenter.gamesdk.sdk.interceptor.ClientConnectionInterceptor
import com.hihonor.gamecenter.gamesdk.sdk.interceptor.ResultInterceptor
import com.hihonor.gamecenter.gamesdk.sdk.service.ClientConnection

class ConnectionDispatcher(private val clientConnection: ClientConnection) : Dispatcher() {

    private val tag = "CDispatcher"

    override fun getTag(): String = tag

    override fun getInterceptors(): List<Interceptor> {
        // The connection interceptor is added first and the result interceptor second, and the
        // list keeps that order.
        return mutableListOf<Interceptor>().apply {
            add(ClientConnectionInterceptor(clientConnection))
            add(ResultInterceptor())
        }
    }
}
