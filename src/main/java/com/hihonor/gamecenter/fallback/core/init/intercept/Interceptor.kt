/*
 * Base of an init step: an intercept that by default only logs, and an abstract cancel that every
 * step must supply.
 */
package com.hihonor.gamecenter.fallback.core.init.intercept

import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * One step of the init chain. The Initializer hands each step a Callback; proceed moves the chain
 * to the next step, and a refusal ends init through session.initializer.onError.
 */
abstract class Interceptor(session: Session) {

    /**
     * The chain's callback. It is also a FallbackCallback, so steps written against either form
     * get the same object.
     */
    interface Callback : FallbackInterceptor.FallbackCallback

    /**
     * A step that keeps this default never calls proceed, so the chain would stop at it.
     */
    open fun intercept(callback: Callback?) {
        SDKLog.d(TAG, "${javaClass.simpleName} intercept")
    }

    abstract fun cancel()

    private companion object {
        const val TAG = "Interceptor"
    }
}
