/*
 * Adapts the chain's Callback to steps written against FallbackCallback. The final
 * intercept(Callback) casts and forwards, and the cast holds because Callback extends
 * FallbackCallback.
 */
package com.hihonor.gamecenter.fallback.core.init.intercept

import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * The same chain step as Interceptor, for steps that take a FallbackCallback. The chain calls
 * intercept(Callback), which hands on to intercept(FallbackCallback).
 */
abstract class FallbackInterceptor(session: Session) : Interceptor(session) {

    interface FallbackCallback {
        fun proceed()
    }

    final override fun intercept(callback: Callback?) {
        intercept(callback as FallbackCallback?)
    }

    /**
     * The default only logs; a subclass overrides this to do its step and call proceed.
     */
    open fun intercept(callback: FallbackCallback?) {
        SDKLog.d(TAG, "${javaClass.simpleName} intercept")
    }

    private companion object {
        const val TAG = "Interceptor"
    }
}
