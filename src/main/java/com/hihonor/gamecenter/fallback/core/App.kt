/*
 * Holds the core's application context, written by init and read through several equivalent
 * accessors.
 */
package com.hihonor.gamecenter.fallback.core

import android.content.Context

/**
 * The core's context holder, set once by FallbackCore.start. Every form the core uses
 * (App.getContext(), App.context, App.appContext, App.instance.context, App.instance.appContext)
 * reads the same application context.
 */
object App {

    private lateinit var appCtx: Context

    val instance: App
        get() = this

    val context: Context
        @JvmName("context") get() = appCtx

    val appContext: Context
        get() = appCtx

    fun getContext(): Context = appCtx

    internal fun init(context: Context) {
        // The application context is kept so that a passed Activity is not held. Reading any
        // accessor before init throws, because appCtx is lateinit.
        appCtx = context.applicationContext ?: context
    }
}
