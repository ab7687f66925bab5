/*
 * Starts the in-process core once. The context goes into App first, so code behind the binder can
 * read it; then the AidlCaller is registered with the SDK under its key.
 */
package com.hihonor.gamecenter.fallback.core

import android.content.Context
import com.hihonor.gamecenter.fallback.core.aidl.AidlCaller
import com.hihonor.gamecenter.gamesdk.sdk.fallback.FallbackApiManager
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * Entry of the in-process core. start keeps the context and hands the core's binder to the SDK's
 * FallbackApiManager.
 */
object FallbackCore {

    private const val TAG = "FallbackCore"

    private var started = false

    val binder: AidlCaller by lazy { AidlCaller() }

    @Synchronized
    fun start(context: Context) {
        // With the method synchronized and the started flag set, a repeated start does nothing and
        // its context is ignored.
        if (started) {
            return
        }
        App.init(context)
        FallbackApiManager.registerBinder("fallback_gcjoint_binder_key", binder)
        started = true
        SDKLog.i(TAG, "fallback core started")
    }

    /**
     * The context core messages are built with.
     */
    fun coreChannel(): Context = App.getContext()
}
